/*
 * Shows a cancellable notice that the configured media store is being checked, naming that store
 * in both the title and the body text.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvazo.common.store.MediaStoreProvider;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;

public class MediaStoreCheckingDialog extends MessageDialog {

	Context mContext;

	public MediaStoreCheckingDialog(Context pContext) {
		super(pContext);
		mContext = pContext;
	}
	
	/**
	 * Title, body view and cancel button are all rebuilt from the current MediaStoreProvider on
	 * every call before the dialog is shown, so a changed provider is picked up on the next show.
	 */
	public void show(){
		
		MediaStoreProvider msp = AbsAppConfigSettings.getInstance().getMediaStoreProvider(mContext);
		setTitle(String.format(mContext.getString(R.string.store_checking), msp.getMediaStoreName()));
		
        LayoutInflater inflater =  LayoutInflater.from(mContext);
        View view =  inflater.inflate(R.layout.store_checking_dialog, null);
        ((TextView)view.findViewById(R.id.text)).setText(String.format(mContext.getString(R.string.store_looking), msp.getMediaStoreName()));
        this.setView(view);
        
		this.setButton(DialogInterface.BUTTON_NEUTRAL, mContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
               // cancel rather than dismiss, so any cancel listener registered on the dialog is
               // notified as well.
               dialog.cancel();
            }
        });		         
		
		super.show();
	}
	


}
