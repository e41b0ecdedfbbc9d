// Stand-in for the MAST ad SDK (com.MASTAdView, not served by any registry). Plain: shows no ad.
package com.MASTAdView;

import android.content.Context;
import android.widget.FrameLayout;

public class MASTAdViewCore extends FrameLayout {

    public interface MASTOnAdClickListener {
        boolean click(MASTAdView ad, String value);
    }

    public interface MASTOnAdDownload {
        void begin(MASTAdView ad);
        void end(MASTAdView ad);
        void error(MASTAdView ad, String message);
    }

    public MASTAdViewCore(Context context) { super(context); }
}
