/*
 * Renders a list of IBaseInfo items into one row layout, filling the title, text1 and text2 views
 * from the item's text map (keyed by the platform ids) and hiding each view that has no text.
 * Items that also implement IPopupMenuInfo get a visible menu button. Its click asks the
 * ContextMenuItemsProvider for menu items, shows them through the hosting MainTabbedActivity's
 * context menu handler, and passes the chosen item id, view and position to the
 * ContextMenuClickListener. Text containing an anchor tag is shown as clickable links.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.common.PopupMenuItem;
import com.pelvazo.common.TwMenuHandler;
import com.pelvazo.common.util.TwLinkMovementMethod;
import com.pelvazo.common.util.URLSpanNoUnderline;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.TwUtils;
import com.pelvazo.lyricplayer.android.views.listitems.model.IBaseInfo;
import com.pelvazo.lyricplayer.android.views.listitems.model.IPopupMenuInfo;
import com.pelvazo.lyricplayer.android.views.listitems.model.ITextInfo;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;

public class StandardListAdapter extends BaseAdapter {
    
    public static interface ContextMenuClickListener {
        public void handleListItemMenuClick(int menuItemId, View v, int pos);
    }
    
    public static interface ContextMenuItemsProvider {
        public ArrayList<PopupMenuItem> getMenuItems(View v, int pos);
    }
    
    /**
     * May be null, in which case getCount returns 0 and getItem returns null.
     */
    private List<? extends IBaseInfo> mListItems;
    private Activity mContext;
    private LayoutInflater mInflater;
    private ContextMenuClickListener mContextMenuClickListener;
    private ContextMenuItemsProvider mContextMenuItemsProvider;
    /**
     * getView inflates through getLayoutResId, so a subclass overriding that method takes
     * precedence over this field.
     */
    private int mResId = R.layout.standard_list_item;
    
    public StandardListAdapter(Activity ctx, List<? extends IBaseInfo> items) {        
        mListItems = items;
        mContext = ctx;
        mInflater = mContext.getLayoutInflater();         
    }
    
    protected LayoutInflater getInflater() {
        return mInflater;
    }
    
    public List<? extends IBaseInfo> getListItems() {
        return mListItems;
    }

    public int getCount() {
        return mListItems != null ? mListItems.size() : 0;
    }

    public Object getItem(int pos) {
        // Any position at or past the end returns null instead of throwing.
        return mListItems != null && pos < mListItems.size() ? mListItems.get(pos) : null;
    }
    
    public long getItemId(int pos) {
        return pos;
    }
    
    public void setContextMenuClickListener(ContextMenuClickListener l) {
        mContextMenuClickListener = l;
    }
    
    public void setContextMenuItemsProvider(ContextMenuItemsProvider provider) {
        mContextMenuItemsProvider = provider;
    }
    
    public int getLayoutResId() {
        return mResId;
    }
    
    public void setLayoutResId(int resId) {
        mResId = resId;
    }

    @Override
	public int getViewTypeCount() {
		// A single view type lets any recycled row be rebound for any position, which is why
		// getView resets the visibility of every slot it fills.
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	public View getView(final int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(getLayoutResId(), parent, false);
        }       
        
        IBaseInfo baseInfo = (IBaseInfo) getItem(pos);
        convertView.setTag(getItem(pos));
                
        if (baseInfo instanceof ITextInfo) {
            ITextInfo textInfo = (ITextInfo) baseInfo;
            
            // Keys are the platform android.R.id values, while the views are looked up by the
            // app's own R.id values.
            String titleText = textInfo.getTextItems().get(android.R.id.title);
            TextView tv;
            
            tv = (TextView) convertView.findViewById(R.id.title);
            // Hiding a slot with no text keeps a recycled row from showing the previous item's
            // text; a layout without this view is skipped.
            if (titleText != null && tv != null) {
                updateText(tv, titleText);
                tv.setVisibility(View.VISIBLE);
            }
            else if (tv != null) {
                tv.setVisibility(View.GONE);
            }
            
            String text1 = textInfo.getTextItems().get(android.R.id.text1);
            tv = (TextView) convertView.findViewById(R.id.text1);
            if (text1 != null && tv != null) {
                updateText(tv, text1);
                tv.setVisibility(View.VISIBLE);
            }
            else if (tv != null) {
                tv.setVisibility(View.GONE);
            }
            
            String text2 = textInfo.getTextItems().get(android.R.id.text2);
            tv = (TextView) convertView.findViewById(R.id.text2);
            if (text2 != null && tv != null) {
                updateText(tv, text2);
                tv.setVisibility(View.VISIBLE);
            }
            else if (tv != null) {
                tv.setVisibility(View.GONE);
            }
            
        }
        
        // The menu button is hidden first and shown again only for popup items, so a recycled view
        // does not keep a button from an earlier popup item. The listener captures pos, so it is set
        // again on every bind.
        View menuButton = convertView.findViewById(R.id.menu_button);
        if (menuButton != null) {
            menuButton.setVisibility(View.GONE);
        }
        // mContext is declared as Activity, so the instanceof test only rules out null.
        if (baseInfo instanceof IPopupMenuInfo && mContext instanceof Activity) {
               ImageView iv = (ImageView) convertView.findViewById(R.id.menu_button);
                if (iv != null) {
                    iv.setVisibility(View.VISIBLE);
                    ViewUtil.setOnClickListener(iv,  new View.OnClickListener() {
                        public void onClick(View view) {
                            handlePopupMenuLaunch(view, pos);
                        }
                    });
                }
        }
            
        return convertView;
    }
    
    /**
     * Nothing is shown when no provider is set or it returns null. The cast means popup items need
     * the adapter to be hosted by MainTabbedActivity.
     */
    protected void handlePopupMenuLaunch(final View view, final int pos) {
        if (mContextMenuItemsProvider != null) { 
            // Items are fetched once per click and handed back unchanged through getTwMenuItems.
            final ArrayList<PopupMenuItem> menuItems = mContextMenuItemsProvider.getMenuItems(view, pos);
            if (menuItems != null) {
                ((MainTabbedActivity)mContext).getContextMenuHandler().showContextMenuForView(new TwMenuHandler() {
                    @Override
                    public void onTwMenuItemClicked(int menuItemId) {
                        if (mContextMenuClickListener != null) {
                            mContextMenuClickListener.handleListItemMenuClick(menuItemId, view, pos);
                        }
                    }
    
                    @Override
                    public ArrayList<PopupMenuItem> getTwMenuItems() {
                        return menuItems;
                    }
                    
                }, view);
            }
        }  
    }
    
    public Context getContext() {
        return mContext;
    }
    
    protected void updateText(TextView textView, String text) {
        // A plain substring test for an anchor tag selects the link path. That path converts the
        // markup into spans, applies the link colours, installs a movement method so the links
        // respond to taps, and then removes the underlines.
        if (text.contains("<a href")) {
            textView.setText(URLSpanNoUnderline.linkify(text));
            TwUtils.applyLinkColorsToTextView(textView);
            textView.setMovementMethod(TwLinkMovementMethod.getInstance());
            URLSpanNoUnderline.stripUnderlines(textView);
        }
        else {
            textView.setText(text);
        }
    }

}
