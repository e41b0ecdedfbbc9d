/*
 * Builds the list of style sections in the lyric art composer (typeface, image brightness, font
 * size, text color, filter), one row per Item with its own layout. getView inflates or reuses a
 * row, tags it with its Item, wires header toggling on phones, applies the expanded state and then
 * fills the row's content. Button grids are filled through MatrixView adapters. Their click
 * handlers write the choice into the LyricArt, notify the Owner and re-mark the selected button in
 * the same row. Sliders map between 0..SLIDER_MAX progress and the setting's range. Expanded flags
 * are kept per Item ordinal, written to a Bundle by onSaveInstanceState and read back in the
 * constructor.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.pelvazo.lyricplayer.android.lyricart.FilterDesc;
import com.pelvazo.lyricplayer.android.lyricart.Font;
import com.pelvazo.lyricplayer.android.lyricart.LyricArt;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;
import com.pelvazo.lyricplayer.android.lyricart.ui.MatrixView.Adapter;
import com.pelvazo.lyricplayer.library.R;

import java.util.Arrays;

public class AdapterStyles extends BaseAdapter implements ComposerAdapter {

    /**
     * Bundle key under which mItemExpandedStates is saved and restored.
     */
    private static final String KEY_ITEM_EXPANDED_STATE = "expanded";

    /**
     * Both sliders run from 0 to this value, and all four conversion methods below scale against
     * it.
     */
    private static final int SLIDER_MAX = 100;
    /**
     * Declaration order sets each row's list position and view type, and the ordinal indexes
     * mItemExpandedStates.
     */
    private enum Item {
        TYPEFACE(R.layout.lyricart_composer_styles_item_typeface),
        IMAGE_BRIGHTNESS(R.layout.lyricart_composer_styles_item_brightness),
        FONT_SIZE(R.layout.lyricart_composer_styles_item_fontsize),
        TEXT_COLOR(R.layout.lyricart_composer_styles_item_textcolor),
        FILTER(R.layout.lyricart_composer_styles_item_filter),
        ;

        public final int mLayoutId;

        private Item(int layoutId) {
            mLayoutId = layoutId;
        }
    }

    /**
     * Pairs a row's Item with the row view itself, as found by findItemAndView from a view nested
     * inside that row.
     */
    private static class ItemAndView {
        public Item mItem;
        public View mView;

        public ItemAndView(Item item, View view) {
            mItem = item;
            mView = view;
        }
    }

    /**
     * Callbacks the adapter uses to load button images and to report each setting it has just
     * changed; the boolean results of the load methods are not used here.
     */
    public static interface Owner {
        boolean loadFontImage(Font font, ImageView imgView);
        void onFontChanged();
        void onFontSizeChanged();
        void onTextColorChanged();
        void onImageBrightnessChanged();

        boolean loadFilterImage(FilterType type, ImageView imgView);
        void onFilterChanged();
    }

    private LyricArt mArt;
    private Owner mOwner;
    private LayoutInflater mLayoutInflater;
    private boolean mIsTablet;

    /**
     * One flag per Item ordinal; true shows the row's content view, false hides it.
     */
    private boolean[] mItemExpandedStates;

    private Adapter mFontAdapter;
    private OnClickListener mFontBtnClickHandler;

    private Adapter mColorAdapter;
    private OnClickListener mColorBtnClickHandler;

    /**
     * Maps a dense grid position to a FilterType, skipping hidden types, so the grid shows only
     * the visible filters.
     */
    private SparseArray<FilterType> mFilterMapping;
    private Adapter mFilterAdapter;
    private OnClickListener mFilterBtnClickHandler;

    public AdapterStyles(LyricArt artView, Owner owner, LayoutInflater inflater, Parcelable savedState, boolean isTablet) {
        mArt = artView;
        mOwner = owner;
        mLayoutInflater = inflater;
        mIsTablet = isTablet;

        // Only a Bundle or null is expected here, matching what onSaveInstanceState returns.
        Bundle state = (Bundle)savedState;
        if (state != null) {
            mItemExpandedStates = state.getBooleanArray(KEY_ITEM_EXPANDED_STATE);
        }
        // With no saved flags, phones start with every section collapsed and tablets with every
        // section expanded, since tablet headers cannot toggle.
        if (mItemExpandedStates == null) {
            mItemExpandedStates = new boolean[Item.values().length];
            if (mIsTablet) {
                Arrays.fill(mItemExpandedStates, true);
            }
        }

        // Position indexes Font.values(); the Font is stored as the button tag so the click
        // handler and updateTypeface can read it back.
        mFontAdapter = new Adapter() {
            @Override
            public View getView(int position, ViewGroup parent) {
                Font font = Font.values()[position];
                ImageButton btn = (ImageButton)mLayoutInflater.inflate(R.layout.lyricart_composer_styles_item_typeface_item, parent, false);
                btn.setTag(font);
                mOwner.loadFontImage(font, btn);
                // The handler field is read when this getView runs, which is after the constructor
                // has assigned it below.
                btn.setOnClickListener(mFontBtnClickHandler);
                return btn;
            }

            @Override
            public void onChildrenChanged(MatrixView parent) {
                updateTypeface(parent);
            }
        };

        // Reads the Font from the clicked button's tag, stores it, tells the owner, then re-marks
        // the selection only in the grid of the row that holds the button.
        mFontBtnClickHandler = new OnClickListener() {
            @Override
            public void onClick(View view) {
                Font font = (Font)view.getTag();
                ItemAndView iav = findItemAndView(view);
                mArt.getSettings().setFont(font);
                mOwner.onFontChanged();
                updateTypeface((MatrixView)iav.mView.findViewById(R.id.lyricart_styles_item_content));
            }
        };

        mColorAdapter = new Adapter() {
            @Override
            public View getView(int position, ViewGroup parent) {
                // Position indexes ColorInfo.values(), so the grid order follows the enum order.
                ColorInfo info = ColorInfo.values()[position];
                
                ImageButton btn = (ImageButton)mLayoutInflater.inflate(R.layout.lyricart_composer_styles_item_textcolor_item, parent, false);
                btn.setTag(info);
                // The button image is a plain swatch of the color it selects.
                btn.setImageDrawable(new ColorDrawable(info.mColor));
                btn.setOnClickListener(mColorBtnClickHandler);
                
                
                return btn;
            }

            @Override
            public void onChildrenChanged(MatrixView parent) {
                updateTextColor(parent);
            }
        };

        mColorBtnClickHandler = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The palette color itself, not the ColorInfo, is what gets stored in the
                // settings.
                ColorInfo colorInfo = (ColorInfo)view.getTag();
                ItemAndView iav = findItemAndView(view);
                mArt.getSettings().setTextColor(colorInfo.mColor);
                mOwner.onTextColorChanged();
                updateTextColor((MatrixView)iav.mView.findViewById(R.id.lyricart_styles_item_content));
            }
        };

        // Assigns consecutive positions to the non-hidden types only; for types A, B (hidden), C
        // the mapping is 0 to A and 1 to C.
        FilterType[] types = FilterType.values();
        mFilterMapping = new SparseArray<FilterType>(types.length);
        int iNotHidden = 0;
        for (FilterType ft: types) {
            if (!ft.mHidden) {
                mFilterMapping.append(iNotHidden, ft);
                ++iNotHidden;
            }
        }

        mFilterAdapter = new Adapter() {
            @Override
            public View getView(int position, ViewGroup parent) {
                FilterType ft = mFilterMapping.get(position);
                ImageButton btn = (ImageButton)mLayoutInflater.inflate(R.layout.lyricart_composer_styles_item_filter_item, parent, false);
                btn.setTag(ft);
                mOwner.loadFilterImage(ft, btn);
                btn.setOnClickListener(mFilterBtnClickHandler);
                return btn;
            }

            @Override
            public void onChildrenChanged(MatrixView parent) {
                updateFilter(parent);
            }
        };

        mFilterBtnClickHandler = new OnClickListener() {
            @Override
            public void onClick(View view) {
                FilterType currType = (FilterType)view.getTag();
                // The ASIS button is stored as a null filter type, and updateFilter maps null back
                // to ASIS for selection.
                if (currType == FilterType.ASIS) {
                    currType = null;
                }
                ItemAndView iav = findItemAndView(view);
                // Nothing happens when the current type is clicked again; otherwise a fresh
                // FilterDesc carrying only the new type replaces the old one.
                if (mArt.getFilterDesc().getType() != currType) {
                    FilterDesc desc = new FilterDesc();
                    desc.setType(currType);
                    mArt.setFilterDesc(desc);
                    mOwner.onFilterChanged();
                    updateFilter((MatrixView)iav.mView.findViewById(R.id.lyricart_styles_item_content));
                }
            }
        };

    }

    /**
     * One row per Item.
     */
    @Override
    public int getCount() {
        return Item.values().length;
    }

    /**
     * Rows are identified by position and their tagged Item, so no item object is returned.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each row has its own view type, so a recycled convertView always comes from the same Item's
     * layout and can be reused as is.
     */
    @Override
    public int getViewTypeCount() {
        return Item.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = Item.values()[position];
        View view = convertView;

        if (view == null) {
            view = mLayoutInflater.inflate(item.mLayoutId, parent, false);
        }
        // findItemAndView relies on this tag to locate the row from any button or header inside
        // it.
        view.setTag(item);
        view.setOnClickListener(null);

        View viewHeader = view.findViewById(R.id.lyricart_styles_item_header);

        if (mIsTablet) {
            // hide header icon/knob on tablet since sections can't be collapsed
            viewHeader.findViewById(R.id.lyricart_styles_item_header_icon).setVisibility(View.GONE);
        }
        else {
            // collapsible sections/items on phones
            viewHeader.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ItemAndView iav = findItemAndView(view);
                    // Flips the flag of the row that holds the clicked header and applies it to
                    // that row only.
                    mItemExpandedStates[iav.mItem.ordinal()] = !mItemExpandedStates[iav.mItem.ordinal()];
                    applyExpandedState(iav.mItem, iav.mView);
                }
            });
        }

        // Applied on every bind, because a recycled row may still show the visibility from its
        // previous state.
        applyExpandedState(item, view);

        // Each case finds its content by the same id and fills it with the control its layout
        // holds.
        switch (item) {
        case TYPEFACE:
            initializeTypeface(view);
            break;

        case IMAGE_BRIGHTNESS:
            initializeImageBrightness(view);
            break;

        case FONT_SIZE:
            initializeFontSize(view);
            break;

        case TEXT_COLOR:
            initializeTextColor(view);
            break;
        
        case FILTER:
            initializeFilter(view);
            break;
        }
        return view;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        // Only the expanded flags are saved; the settings themselves live in the LyricArt.
        state.putBooleanArray(KEY_ITEM_EXPANDED_STATE, mItemExpandedStates);
        return state;
    }

    @Override
    public void onDataChanged() {
        // Rebinding all rows makes every control reread its current value from the LyricArt.
        notifyDataSetChanged();
    }

    private void initializeTypeface(View view) {
        MatrixView matrix = (MatrixView)view.findViewById(R.id.lyricart_styles_item_content);
        Font[] fonts = Font.values();
        // The item count is set before the adapter, and the selection is then marked from the
        // current font.
        matrix.setItemCount(fonts.length);
        matrix.setAdapter(mFontAdapter);
        updateTypeface(matrix);
    }

    /**
     * Marks as selected the button whose tagged Font is the current font; a null matrix is
     * ignored.
     */
    private void updateTypeface(MatrixView matrix) {
        if (matrix != null) {
            Font artFont = mArt.getSettings().getFont();
            final int nChildren = matrix.getChildCount();
            for (int iChild = 0; iChild < nChildren; ++iChild) {
                ImageButton btn = (ImageButton)matrix.getChildAt(iChild);
                btn.setSelected(artFont == btn.getTag());
            }
        }
    }

    private void initializeTextColor(View view) {
        MatrixView matrix = (MatrixView)view.findViewById(R.id.lyricart_styles_item_content);
        ColorInfo[] colors = ColorInfo.values();
        matrix.setItemCount(colors.length);
        matrix.setAdapter(mColorAdapter);
        updateTextColor(matrix);
    }

    private void updateTextColor(MatrixView matrix) {
        if (matrix != null) {
            // Resolves to null when the stored color matches no palette entry, in which case no
            // button is marked.
            ColorInfo artInfo = ColorInfo.getInfoByColor(mArt.getSettings().getTextColor());
            final int nChildren = matrix.getChildCount();
            for (int iChild = 0; iChild < nChildren; ++iChild) {
                ImageButton btn = (ImageButton)matrix.getChildAt(iChild);
                btn.setSelected(artInfo == btn.getTag());
            }
        }
    }

    private void initializeFilter(View view) {
        MatrixView matrix = (MatrixView)view.findViewById(R.id.lyricart_styles_item_content);
        matrix.setItemCount(mFilterMapping.size());
        matrix.setAdapter(mFilterAdapter);

        // Reloads the filter image for each child currently in the matrix before marking the
        // selection.
        final int nChildren = matrix.getChildCount();
        for (int iChild = 0; iChild < nChildren; ++iChild) {
            ImageButton btn = (ImageButton)matrix.getChildAt(iChild);
            mOwner.loadFilterImage((FilterType)btn.getTag(), btn);
        }
        updateFilter(matrix);
    }

    private void updateFilter(MatrixView matrix) {
        if (matrix != null) {
            FilterType artInfo = mArt.getFilterDesc().getType();
            // A null type means no filter, which the grid shows as the ASIS button.
            if (artInfo == null) {
                artInfo = FilterType.ASIS;
            }
            
            final int nChildren = matrix.getChildCount();
            for (int iChild = 0; iChild < nChildren; ++iChild) {
                ImageButton btn = (ImageButton)matrix.getChildAt(iChild);
                btn.setSelected(artInfo == btn.getTag());
            }
        }
    }

    private void initializeImageBrightness(View view) {
        SeekBar seek = (SeekBar)view.findViewById(R.id.lyricart_styles_item_content);
        seek.setMax(SLIDER_MAX);
        seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write back; the setProgress call below reports fromUser as false
                // and so does not change the setting.
                if (fromUser) {
                    mArt.getSettings().setImageBrightness(progressToBrightness(progress));
                    mOwner.onImageBrightnessChanged();
                }
            }
        });
        // Set after the listener is attached; the value comes from the current setting.
        seek.setProgress(brightnessToProgress(mArt.getSettings().getImageBrightness()));
    }

    // [-1,1] -> [0,SLIDER_MAX]
    private int brightnessToProgress(float brightness) {
        // Clamps to [-1,1], then rounds; for example 0 gives 1*100/2+0.5 = 50.5, which becomes 50,
        // and 0.25 gives 62.5+0.5, which becomes 63.
        return (int)((Math.min(Math.max(-1.0f, brightness), 1.0f) + 1.0f) * SLIDER_MAX / 2.0f + 0.5f);
    }

    // [0,SLIDER_MAX] -> [-1,1]
    private float progressToBrightness(int progress) {
        // For example progress 50 gives 100/100-1 = 0, and progress 75 gives 0.5; out-of-range
        // progress is clamped first.
        return Math.min(Math.max(0, progress), SLIDER_MAX) * 2.0f / SLIDER_MAX - 1.0f;
    }

    private void initializeFontSize(View view) {
        SeekBar seek = (SeekBar)view.findViewById(R.id.lyricart_styles_item_content);
        seek.setMax(SLIDER_MAX);
        seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mArt.getSettings().setFontSize(progressToFontSize(progress));
                    mOwner.onFontSizeChanged();
                }
            }
        });
        seek.setProgress(fontSizeToProgress(mArt.getSettings().getFontSize()));
    }

    // [24,200] -> [0,SLIDER_MAX]
    private int fontSizeToProgress(int sizeIn) {
        int fontSizeMin = 24;
        int fontSizeMax = 200;
        // Sizes outside 24..200 are clamped, so anything below 24 maps to 0 and anything above 200
        // maps to SLIDER_MAX.
        int size = Math.min(Math.max(fontSizeMin, sizeIn), fontSizeMax);
        // For example size 112 gives 88*100/176 = 50, plus 0.5, which truncates to 50.
        return (int)(1.0f * (size - fontSizeMin) * SLIDER_MAX / (fontSizeMax - fontSizeMin) + 0.5f);
    }

    // [0,SLIDER_MAX] -> [24,200]
    private int progressToFontSize(int progressIn) {
        int fontSizeMin = 24;
        int fontSizeMax = 200;
        // For example progress 50 gives 50*176/100+24 = 112; progress 1 gives 1.76+24+0.5, which
        // truncates to 26.
        return (int)(1.0f * Math.min(Math.max(0, progressIn), SLIDER_MAX) * (fontSizeMax - fontSizeMin) / SLIDER_MAX + fontSizeMin + 0.5f);
    }

    /**
     * Walks up from the view's parent, not the view itself, to the nearest ancestor tagged with an
     * Item. Returns null if the view tree ends first.
     */
    private ItemAndView findItemAndView(View view) {
        ItemAndView iav = null;
        while (view != null) {
            View parent = (View)view.getParent();
            if (parent == null) {
                break;
            }
            Object tag = parent.getTag();
            if (tag instanceof Item) {
                iav = new ItemAndView((Item)tag, parent);
                break;
            }
            view = parent;
        }
        return iav;
    }

    private void applyExpandedState(Item item, View view) {
        if (item == null || view == null) {
            return;
        }

        // Reads the flag by ordinal, matching how the header click handler stores it.
        boolean bExpanded = mItemExpandedStates[item.ordinal()];

        View icon = view.findViewById(R.id.lyricart_styles_item_header_icon);
        // The icon's selected state shows the expanded state; on tablets the icon is GONE but
        // still updated.
        icon.setSelected(bExpanded);

        View content = view.findViewById(R.id.lyricart_styles_item_content);
        content.setVisibility(bExpanded ? View.VISIBLE : View.GONE);
    }
}
