package com.pelvazo.lyricplayer.android.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of adapter which manages several sections with list items and
 * captions (including icons) above some (or all) sections. List items from each
 * section are grouped together with the section's caption.
 */
public class MultiHeaderAdapter extends BaseAdapter {

    /**
     * Configuration of dividers for ListItems used by this adapter.
     */
    public static class DividersConfig {
        /**
         * Flag indicating if dividers for list items should be managed by this
         * adapter
         */
        private boolean mManageDividers = false;
        /**
         * Flag indicating if dividers should be shown above first list items in
         * the list.
         */
        private boolean mShowTopListDivider = true;
        /**
         * Flag indicating if dividers should be shown below last list items in
         * the list.
         */
        private boolean mShowBottomListDivider = false;
        /**
         * Flag indicating that bold dividers will be drawn above first list
         * items in section if this section hasn't header
         */
        private boolean mShowBoldDividerBetweenSections = false;

        /**
         * Defaults: dividers not managed, top list divider shown, bottom list divider hidden, bold
         * section dividers off.
         */
        public DividersConfig() {
            // defaults are disabled management and top list dividers visible
        }

        public DividersConfig(boolean manageDividers, boolean showTopDivider,
                boolean showBottomDivider) {
            mManageDividers = manageDividers;
            mShowTopListDivider = showTopDivider;
            mShowBottomListDivider = showBottomDivider;
        }

        public boolean isManageDividers() {
            return mManageDividers;
        }

        public void setShowBoldIntersectionDivider(boolean visibility) {
            mShowBoldDividerBetweenSections = visibility;
        }

        public boolean getShowBoldIntersectionDivider() {
            return mShowBoldDividerBetweenSections;
        }
    }

    /**
     * Callback used for getting list's header views created.
     */
    public interface HeaderInflator {
        View getHeaderView(String caption, String iconUrl, View convertView);
    }

    /**
     * Simple class describing one section of the list with a name and an
     * adapter whose items are aggregated in this section.
     */
    public static class Section {
        /**
         * A section built with a caption starts with its header visible; addSection hides it again
         * when the adapter has no header inflator.
         */
        public Section(String caption, String iconUrl, Adapter adapter) {
            this.caption = caption;
            this.adapter = adapter;
            this.iconUrl = iconUrl;
            this.mShowHeader = true;
        }

        /**
         * A section without a caption never shows a header unless setHeaderVisible(true) is called
         * later.
         */
        public Section(Adapter adapter) {
            this.caption = null;
            this.adapter = adapter;
            this.mShowHeader = false;
        }

        public boolean isHeaderVisible() {
            return mShowHeader;
        }

        public void setHeaderVisible(boolean visibility) {
            mShowHeader = visibility;
        }

        private String caption;
        private Adapter adapter;
        private String iconUrl;
        private boolean mShowHeader;
    }

    /**
     * @brief Constructor.
     * 
     * @param headerInflator List header views inflator
     */
    public MultiHeaderAdapter(HeaderInflator headerInflator) {
        mHeaderInflator = headerInflator;
        // Passing null installs a default config, so mDividerConfig is never null when getView
        // reads it.
        setDividerConfig(null);
    }

    /**
     * Configure drawing rules for dividers of list item
     * 
     * @param config Configuration of dividers used (to enable
     *            management/visibility etc)
     */
    public void setDividerConfig(DividersConfig config) {
        if (config != null) {
            mDividerConfig = config;
        } else {
            mDividerConfig = new DividersConfig();
        }
    }

    /**
     * Get divider configuration
     * 
     * @return DividersConfig instance used in this adapter
     */
    public DividersConfig getDividerConfig() {
        return mDividerConfig;
    }

    /**
     * Returns the live list, so changes made through it alter this adapter's positions directly;
     * call notifyDataSetChanged afterwards.
     */
    public List<Section> getSections() {
        return mSections;
    }

    public void addSection(String caption, String iconUrl, Adapter adapter) {
        Section newSection = new Section(caption, iconUrl, adapter);
        if (mHeaderInflator == null) {
            newSection.setHeaderVisible(false);
        }
        mSections.add(newSection);
    }

    public void addSection(Adapter adapter) {
        mSections.add(new Section(adapter));
    }
    
    public void removeAllSections() {
        mSections.clear();
    }

    /**
     * Walks the sections, subtracting each one's size (items plus one row for a visible header).
     * For example, with sections of 3 items (header) and 2 items (no header), position 5 maps to
     * item 1 of the second section. Returns the Section object itself for a header row and null
     * past the end.
     */
    public Object getItem(int pos) {
        Object ret = null;
        for (Section section : mSections) {
            if (pos == 0 && section.isHeaderVisible()) {
                ret = section;
                break;
            }
            // A visible header takes one extra flat position ahead of the section's items.
            int skipAmount = section.adapter.getCount();
            if (section.isHeaderVisible()) {
                skipAmount++;
            }
            if (pos >= skipAmount) {
                pos -= skipAmount;
            } else {
                if (section.isHeaderVisible()) {
                    pos--;
                }
                ret = section.adapter.getItem(pos);
                break;
            }
        }
        return ret;
    }

    /**
     * Total rows, with each visible header counted as one extra row.
     */
    public int getCount() {
        int total = 0;
        for (Section section : mSections) {
            total += section.adapter.getCount();
            if (section.isHeaderVisible()) {
                total++;
            }
        }
        return total;
    }

    /**
     * View types are shared between sections whose adapters have the same class, so that class's
     * types are counted only once. Type 0 is reserved for headers whenever any header is visible.
     * This must stay consistent with the offsets built in getItemViewType.
     */
    @Override
    public int getViewTypeCount() {
        int ret = 0;
        boolean hasHeaders = false;

        for (Section s : mSections) {
            if (s.isHeaderVisible()) {
                hasHeaders = true;
                break;
            }
        }
        if (hasHeaders) {
            // we have one type dedicated for section headers
            ret++;
        }

        // Only the last section of each adapter class is counted, because a section is skipped
        // when a later one shares its class.
        for (int i = 0; i < mSections.size(); i++) {
            Section sectionA = mSections.get(i);
            boolean duplicate = false;
            for (int j = i + 1; j < mSections.size(); j++) {
                Section sectionB = mSections.get(j);
                if (sectionA.adapter.getClass().equals(
                        sectionB.adapter.getClass())) {
                    duplicate = true;
                    break;
                }
            }

            // do not count duplicate view types (might not be the same adapter
            // instance but same type is enough)
            if (!duplicate) {
                ret += sectionA.adapter.getViewTypeCount();
            }
        }
        return ret < 1 ? 1 : ret;
    }

    /**
     * Takes a flat list position. The result is TYPE_HEADER for a header
     * row, otherwise the child's type plus an offset. For example, with headers and two adapters
     * of distinct classes having 2 and 3 types, items of the second section get types 3 to 5.
     * Returns -1 past the end.
     */
    @Override
    public int getItemViewType(int position) {

        boolean hasHeaders = false;

        for (Section s : mSections) {
            if (s.isHeaderVisible()) {
                hasHeaders = true;
                break;
            }
        }

        int offset = 0;

        if (hasHeaders) {
            offset = 1;
        }

        for (int i = 0; i < mSections.size(); i++) {
            Section section = mSections.get(i);
            if (position == 0 && section.isHeaderVisible()) {
                return TYPE_HEADER;
            } else {
                int skipAmount = section.adapter.getCount();
                if (section.isHeaderVisible()) {
                    skipAmount++;
                }
                if (position >= skipAmount) {
                    position -= skipAmount;
                } else {
                    if (section.isHeaderVisible()) {
                        position--;
                    }
                    // typeOffset gives every section of one class the same range, which
                    // getViewTypeCount counts once.
                    return offset + typeOffset(i) + section.adapter.getItemViewType(position);
                }
            }
        }

        return -1;
    }

    private int typeOffset(int index) {
        Class<?> cls = mSections.get(index).adapter.getClass();
        int offset = 0;
        for (int k = 0; k < mSections.size(); k++) {
            Class<?> c = mSections.get(k).adapter.getClass();
            if (c.equals(cls)) {
                break;
            }
            boolean seen = false;
            for (int m = 0; m < k; m++) {
                if (mSections.get(m).adapter.getClass().equals(c)) {
                    seen = true;
                    break;
                }
            }
            if (!seen) {
                offset += mSections.get(k).adapter.getViewTypeCount();
            }
        }
        return offset;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return areAllItemsSelectable();
    }

    /**
     * Header rows are disabled so they cannot be clicked; without visible headers every row stays
     * enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        boolean hasHeaders = false;
        boolean ret = true;

        for (Section s : mSections) {
            if (s.isHeaderVisible()) {
                hasHeaders = true;
                break;
            }
        }

        if (hasHeaders) {
            ret = true;
            if (getItemViewType(position) == TYPE_HEADER) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Find first section with a given header title
     * 
     * @param caption Caption of section to find
     * @return Found section or null if not found
     */
    public Section findSectionByCaption(String caption) {
        Section ret = null;
        for (Section s : mSections) {
            // A null caption matches the first section that has no caption.
            if ((caption == null && s.caption == null)
                    || (caption != null && caption.equals(s.caption))) {
                ret = s;
                break;
            }
        }
        return ret;
    }

    /**
     * Resolves the position the same way as getItem, then lets the section's adapter build the row
     * and, if enabled, adjusts divider visibility.
     */
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View ret = null;
        for (Section section : mSections) {
            if (pos == 0 && section.isHeaderVisible()) {
                if (mHeaderInflator != null) {
                    ret = mHeaderInflator.getHeaderView(section.caption,
                            section.iconUrl, convertView);
                    break;
                } else {
                    // for fail safety, don't try to show header if no inflator
                    // is given even if header is set to visible
                    section.setHeaderVisible(false);
                }
            }
            int skipAmount = section.adapter.getCount();
            if (section.isHeaderVisible()) {
                skipAmount++;
            }
            if (pos >= skipAmount) {
                pos -= skipAmount;
            } else {
                int adapterPosition = pos;
                if (section.isHeaderVisible()) {
                    adapterPosition--;
                }
                ret = section.adapter.getView(adapterPosition, convertView,
                        parent);

                // update dividers on the returned view
                if (mDividerConfig.mManageDividers) {
                    boolean boldDividerEnabled = false;

                    View boldDivider = ret.findViewById(R.id.list_item_divider_top_bold);
                    if (boldDivider != null) {

                        // The bold divider appears only on the first item of a headerless section
                        // that is not the first section of the list.
                        boldDividerEnabled = (adapterPosition == 0)
                                && !section.isHeaderVisible()
                                && mDividerConfig
                                        .getShowBoldIntersectionDivider()
                                && !section.equals(mSections.get(0));

                        boldDivider.setVisibility(boldDividerEnabled ? View.VISIBLE
                                : View.GONE);
                    }

                    View topDivider = ret.findViewById(R.id.list_item_divider_top);
                    if (topDivider != null) {
                        if ((adapterPosition == 0)
                                && !section.isHeaderVisible()) {

                            if (section.equals(mSections.get(0))) {
                                // top section on list is composed of items
                                // without header (headers are disabled) so show
                                // list divider if enabled
                                topDivider
                                        .setVisibility(mDividerConfig.mShowTopListDivider ? View.VISIBLE
                                                : View.GONE);
                            } else {
                                // any other section doesn't have header and the
                                // first item is on the list as a result. show
                                // top divider if needed
                                if (!boldDividerEnabled) {
                                    topDivider.setVisibility(View.VISIBLE);
                                } else {
                                    // When the bold divider is shown, the top divider is hidden.
                                    topDivider.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // other items on the list shall have top divider
                            // disabled
                            topDivider.setVisibility(View.GONE);
                        }
                    }

                    View bottomDivider = ret
                            .findViewById(R.id.list_item_divider_bottom);
                    if (bottomDivider != null) {
                        // pos is relative to this section, so skipAmount - 1 is the section's last
                        // row.
                        if (pos == (skipAmount - 1)) {
                            // last items in a section need some dividers on the
                            // bottom. in case section is on the end of list
                            // (last in adapter), presence of divider is left to
                            // configuration
                            if (section.equals(mSections
                                    .get((mSections.size() - 1)))) {
                                bottomDivider
                                        .setVisibility(mDividerConfig.mShowBottomListDivider ? View.VISIBLE
                                                : View.GONE);
                            } else {
                                bottomDivider.setVisibility(View.GONE);
                            }
                        } else {
                            // all other items in the section have bottom
                            // divider to visually separate each item
                            bottomDivider.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            }
        }

        return ret;
    }

    /**
     * Header rows and positions past the end report id -1.
     */
    public long getItemId(int pos) {
        long ret = -1;
        for (Section section : mSections) {
            if (pos == 0 && section.isHeaderVisible()) {
                ret = -1;
                break;
            }
            int skipAmount = section.adapter.getCount();
            if (section.isHeaderVisible()) {
                skipAmount++;
            }
            if (pos >= skipAmount) {
                pos -= skipAmount;
            } else {
                int adapterPosition = pos;
                if (section.isHeaderVisible()) {
                    adapterPosition--;
                }
                ret = section.adapter.getItemId(adapterPosition);
                break;
            }
        }

        return ret;
    }

    private static final int TYPE_HEADER = 0;
    private List<Section> mSections = new ArrayList<Section>();
    private HeaderInflator mHeaderInflator;
    private DividersConfig mDividerConfig = null;
}
