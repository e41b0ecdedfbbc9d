// Stand-in for the Facebook Android SDK 3.x web dialog (com.facebook.widget; AAR-only, no jar in any
// registry). Plain: a dialog that shows the request's message; closing it completes with the
// request's parameters and no error.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class Builder {
        private final Context mContext;
        private final String mAction;
        private final Bundle mParameters;
        private OnCompleteListener mListener;

        public Builder(Context context, Session session, String action, Bundle parameters) {
            mContext = context;
            mAction = action;
            mParameters = parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() { return new WebDialog(mContext, mAction, mParameters, mListener); }
    }

    WebDialog(Context context, String action, final Bundle parameters, final OnCompleteListener listener) {
        super(context);
        setTitle(parameters.getString("title", action));
        TextView message = new TextView(context);
        message.setText(parameters.getString("message"));
        setContentView(message);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal completes with the request's own parameters and no error; the
                // SDK's dialog loads the action's web page instead, and a dialog closed unfinished
                // reports a FacebookOperationCanceledException.
                if (listener != null) listener.onComplete(parameters, null);
            }
        });
    }
}
