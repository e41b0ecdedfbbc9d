/*
 * A dialog fragment that shows one Tip: a title, a message, an image, a "maybe later" button that
 * only dismisses, and a positive button. The Tip arrives in the argument Bundle through
 * setArguments(Tip) and is read back in onCreate, so that call must come before the fragment is
 * shown. The positive button, and the image when the tip has a link, share one listener that
 * dismisses, logs analytics and opens the link. Once the activity is created, the tip's conditions
 * are told it was displayed.
 */
package com.pelvazo.lyricplayer.android.tips;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

public class TipDialog extends AbsDialogFragment {

    private static final String KEY_TIP = "key_tip";

    private Tip mTip;
    
    /**
     * Shared by the positive button and the image. It dismisses the dialog, logs the tip's
     * analytics action, then opens the link string, if there is one, as a URI.
     */
    private View.OnClickListener mActionListener = new View.OnClickListener() {
        public void onClick(View v) {
            goBack();

            PelvaZoAnalytics a = getAnalytics();
            a.logEvent("Screen Tip", mTip.getAnalyticsAction(), "", 0L);
            a.logKissEvent(mTip.getAnalyticsAction(), null);

            // A link id of zero or less means the tip has no link, so only dismissal and logging
            // happen.
            if (mTip.getResActionLink() > 0) {
                Intent linkIntent = new Intent(Intent.ACTION_VIEW);
                linkIntent.setData(Uri.parse(getString(mTip.getResActionLink())));
                getActivity().startActivity(linkIntent);
            }
        }
    };

    /**
     * An overload that puts the tip in a Bundle under KEY_TIP; onCreate reads it back with the
     * same key.
     */
    public void setArguments(Tip tip) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_TIP, tip);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_DialogNoBorder);

        Bundle args = getArguments();
        if (args != null) {
            mTip = (Tip) args.getSerializable(KEY_TIP);
        }
    }

    @Override
    public View onCreateViewRotated(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, boolean isNormalOrientation) {
        View v;

        v = inflater.inflate(R.layout.tip_dialog, container, false);
        
        return v;
    }

    @Override
    protected void onInitializeUiRotated(Bundle savedInstanceState, boolean isNormalOrientation) {
        super.onInitializeUiRotated(savedInstanceState, isNormalOrientation);

        TextView tv = (TextView)findViewById(R.id.title_text);
        if(tv != null) {
            tv.setText(mTip.getResTitle());
        }
        
        setButton((Button)findViewById(R.id.left), R.string.maybe_later, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        
        // The positive button always gets the action listener, even when the tip has no link; a
        // click then only dismisses and logs.
        setButton((Button)findViewById(R.id.right),mTip.getResPositiveButtonText(),mActionListener);

        TextView textTV = (TextView)findViewById(R.id.tip_text);
        textTV.setText(mTip.getResMessage());
        
        ImageView imageIV = (ImageView)findViewById(R.id.tip_image);
        imageIV.setImageResource(mTip.getResImage());
        
        // The image responds to clicks only when there is a link to open.
        if (mTip.getResActionLink() > 0) {
            ViewUtil.setOnClickListener(imageIV, mActionListener);
            imageIV.setClickable(true);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Each time this runs, the conditions save their state again. For AppUsagesCondition it
        // writes the current session number, which blocks the tip for the rest of that session.
        mTip.afterDisplay(getApplicationContext(), getPreferences());
    }
    
    protected void setButton(Button bt, int resId, View.OnClickListener l) {
        bt.setText(resId);
        ViewUtil.setOnClickListener(bt, l);
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return PelvaZoAnalytics.TwAnalyticScreen.SCREEN_TIPS;
    }
}
