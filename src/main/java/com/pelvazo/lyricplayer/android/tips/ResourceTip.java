/*
 * Tip whose dialog content comes from Android resource ids: prepareDialog resolves the title and
 * message through the context's Resources, and passes the image id straight to the dialog together
 * with the base class's image click listener.
 */
package com.pelvazo.lyricplayer.android.tips;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;

import com.pelvazo.lyricplayer.android.common.dialog.TipDialog;

public class ResourceTip extends AbsTip {

    private int mResTitle;
    private int mResMessage;
    private int mResImage;
    private String mOnImageClickUrl;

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

    /** A click on the tip's picture opens the url. */
    public void setOnImageClickUrl(String url) {
        mOnImageClickUrl = url;
    }

    @Override
    protected View.OnClickListener getOnImageClickListener() {
        if (mOnImageClickUrl == null) {
            return null;
        }
        return new View.OnClickListener() {
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mOnImageClickUrl)));
            }
        };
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
