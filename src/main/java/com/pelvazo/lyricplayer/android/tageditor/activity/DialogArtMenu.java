/*
 * Shows a one-choice list of album-art actions as a dialog fragment and reports the picked action
 * as its result. The list is built from Item in declaration order, so a tapped row index maps
 * straight back to an Item by ordinal. The result starts as canceled in onCreate and becomes OK,
 * with the Item stored under KEY_ITEM, once a row is tapped; callers read it with getResultItem.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.activity.AlertDialogForFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

public class DialogArtMenu extends AbsDialogFragment implements AlertDialogForFragment.OnClickListenerExt {
    
    private static final String KEY_BASE = DialogArtMenu.class.getName();
    private static final String KEY_ITEM = KEY_BASE + ".item";
    
    
    /**
     * Each constant carries the string resource of its list label; its position in the enum is
     * also its list row and its parcel form.
     */
    public static enum Item implements Parcelable {
        DEFAULT_ART(R.string.default_album_art),
        CUSTOM_IMAGE(R.string.select_custom_image);
        
        public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
            
            @Override
            public Item createFromParcel(Parcel source) {
                // Reads back the ordinal that writeToParcel stored, so writer and reader must
                // share the same constant order.
                int ordinal = source.readInt();
                return Item.values()[ordinal];
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
        
        public final int mTextRes;
        
        private Item(int textRes) {
            mTextRes = textRes;
        }
    
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }
    }

    
    public DialogArtMenu() {}
    
    
    /**
     * Returns null when the bundle is null or holds nothing under KEY_ITEM, for example when the
     * dialog closed without a choice.
     */
    public static Item getResultItem(Bundle resultData) {
        Item item = null;
        if (resultData != null) {
            item = (Item) resultData.getParcelable(KEY_ITEM);
        }
        return item;
    }
    
    
    // ------------------------------------------------------------------------
    // Android methods
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Default result, kept unless a row is tapped, such as when the dialog is closed by
        // touching outside it.
        setResult(Activity.RESULT_CANCELED);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No content view; the fragment's UI is the dialog built in onCreateDialog.
        return null;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
       
        AlertDialogForFragment dlg = new AlertDialogForFragment(getContext());
        
        Item[] items = Item.values();
        CharSequence[] texts = new CharSequence[items.length];
        for (int cur = 0; cur < items.length; ++cur) {
            texts[cur] = getString(items[cur].mTextRes);
        }
        dlg.setItems(texts, this);
        dlg.setCanceledOnTouchOutside(true);
        
        return dlg;
    }
    
    
    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return null;
    }
    
    
    // ------------------------------------------------------------------------
    // OnClickListenerExt methods
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Plain clicks take the same path; the returned flag is not needed here.
        onClickExt(dialog, which);
    }
    
    @Override
    public boolean onClickExt(DialogInterface dialog, int which) {
        
        // which is the tapped row; since rows follow Item.values(), row 1 gives CUSTOM_IMAGE.
        Item item = Item.values()[which];
        Log.d("DialogArtMenu::onClickExt: item=" + item);
        
        Bundle resultData = new Bundle();
        resultData.putParcelable(KEY_ITEM, item);
        setResult(Activity.RESULT_OK, resultData);
        return true;
    }
    
    
}
