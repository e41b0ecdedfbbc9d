/*
 * Shows a single tip as an icon plus HTML text with tappable links, closed by a continue button.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;

public class OneOffTipDialog extends TWCustomDialog {

    private int mTipIcon;
    private String mTipText;
    
    public OneOffTipDialog(Context context, int theme) {
        super(context, theme);
        setLayoutResId(R.layout.screen_tip);
    }

   
    @Override
    protected void onCreate(Bundle icicle) {
        // The icon and text are read only here, and onCreate runs once per dialog, so setTipImgRes
        // and setTipText must be called before the first show; later calls do not update an
        // already created dialog.
        super.onCreate(icicle);
        setNegativeButton(R.string._continue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so any cancel listener on the dialog also runs.
                cancel();
            }
        });
        ((ViewStub)findViewById(R.id.content)).inflate();
        // The tip views are looked up under content_shown after the stub has been inflated; links
        // in the HTML respond to taps only because LinkMovementMethod is set on the text view.
        View v = findViewById(R.id.content_shown);
        ((TextView)v.findViewById(R.id.tip_text)).setText(Html.fromHtml(mTipText));
        ((TextView)v.findViewById(R.id.tip_text)).setMovementMethod(LinkMovementMethod.getInstance());
        ((ImageView)v.findViewById(R.id.tip_image)).setImageResource(mTipIcon);
    }
    
    @Override
    protected String getCodeName() {
       return "110";
    }


    public void setTipImgRes(int tip_img)
    {
        mTipIcon = tip_img;
    }
    
    public void setTipText(String tip_text)
    {
        mTipText = tip_text;
    }

}
