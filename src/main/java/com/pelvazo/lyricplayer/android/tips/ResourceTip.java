/*
 * Tip whose dialog content comes from Android resource ids: prepareDialog resolves the title and
 * message through the context's Resources, and passes the image id straight to the dialog together
 * with the base class's image click listener.
 */
package com.pelvazo.lyricplayer.android.tips;

import android.content.Context;
import android.content.res.Resources;

import com.pelvazo.lyricplayer.android.common.dialog.TipDialog;

public class ResourceTip extends AbsTip {

    private int mResTitle;
    private int mResMessage;
    private int mResImage;

    /**
     * Create a tip object
     * @param id The id should be unique per tip
     * @param resTitle id of a title resource
     * @param resMessage id of a message resource
     * @param resImage id of an image resource
     */
    public ResourceTip(String id, int resTitle, int resMessage,
            int resImage) {
        super(id);
        
        mResTitle = resTitle;
        mResMessage = resMessage;
        mResImage = resImage;
    }

    @Override
    public void prepareDialog(Context ctx, TipDialog dialog) {
        Resources res = ctx.getResources();
        
        // The title keeps styled text by using getText, while the message is flattened to a plain
        // String.
        dialog.setTitle(res.getText(mResTitle));
        dialog.setTipText(res.getString(mResMessage));
        
        dialog.setTipImgRes(mResImage, getOnImageClickListener());
    }

}
