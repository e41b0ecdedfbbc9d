// Stand-in for the old +1 button of Play services (com.google.android.gms.plus; removed from the
// served AARs). Plain: a button that, once initialized, reports a click with no +1 intent to launch.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class PlusOneButton extends Button {

    public interface OnPlusOneClickListener {
        void onPlusOneClick(Intent intent);
    }

    private OnPlusOneClickListener mListener;
    private String mUrl;

    public PlusOneButton(Context context) { this(context, null); }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onPlusOneClick(null);
            }
        });
    }

    public void initialize(PlusClient client, String url, OnPlusOneClickListener listener) {
        mUrl = url;
        mListener = listener;
    }

    public void setOnPlusOneClickListener(OnPlusOneClickListener listener) { mListener = listener; }
}
