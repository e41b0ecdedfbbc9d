package com.pelvazo.lyricplayer.android.player.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.library.R;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

@SuppressLint("SetJavaScriptEnabled")
public class TWWebView extends WebView {

    private static final int MSG_ON_ENTER = 0;
    private static final int MSG_ON_EXIT = 1;

    /**
     * Becomes true after the first finished page and is not reset anywhere in this class, so it
     * gates both link interception and the enter/exit handler.
     */
    boolean mIsLoaded = false;
    /**
     * Set on a load error and cleared when the next page starts, so a failed page skips the
     * load-complete and title callbacks in onPageFinished.
     */
    boolean mIsError = false;
    TWWebViewListener listener;
    private PelvaZoProtocol mProtocol;


    public TWWebView(Context context) {
        super(context);
        init(context);
    }

    public TWWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TWWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        LyricPlayerLib app = (LyricPlayerLib)context.getApplicationContext();
        // The same kind of interface is added again at the end of init under a second name, so
        // page scripts can reach it as either PelvaZoNative or Android.
        addJavascriptInterface(new JSInterface(AbsAppConfigSettings.getInstance()), "PelvaZoNative");

        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mIsError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Image loading is switched off in init and only switched on here, once a page has
                // finished.
                view.getSettings().setLoadsImagesAutomatically(true);
                mIsLoaded = true;
                fixView();
                if (listener != null && !mIsError) {
                    listener.onLoadComplete();
                    listener.onTitleChanged(view.getTitle());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Before the first page finishes, returning false lets the WebView follow
                // redirects itself. Afterwards every navigation is consumed and sent either to the
                // pelvazo handler or to a system view intent.
                if (mIsLoaded) {
                    if (listener != null) {
                        listener.onLaunchUrl(url);
                    }
                    if(!launchIfPelvaZoURI(url))  {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)));
                    }
                }
                return mIsLoaded;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mIsError = true;
                if (listener != null) {
                    // A failure reaches the host both as a title change and as onError, letting
                    // the host show its retry view.
                    listener.onTitleChanged(getContext().getString(R.string.unable_to_load));
                    listener.onError();
                }
            }

        });

        setCacheModeNormal();
        getSettings().setLoadsImagesAutomatically(false);
        getSettings().setJavaScriptEnabled(true);

        setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gd.onTouchEvent(event);
            }
        });
        // Forward JavaScript console messages to the log
        setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // DEBUG and LOG map to debug, TIP to info, WARNING to warn and ERROR to error;
                // returning false marks the message as not handled here.
                if (cm.messageLevel() == ConsoleMessage.MessageLevel.DEBUG || cm.messageLevel() == ConsoleMessage.MessageLevel.LOG) {
                    Log.d("PelvaZo JS Console", cm.message());
                } else if (cm.messageLevel() == ConsoleMessage.MessageLevel.TIP) {
                    Log.i("PelvaZo JS Console", cm.message());
                } else if (cm.messageLevel() == ConsoleMessage.MessageLevel.WARNING) {
                    Log.w("PelvaZo JS Console", cm.message());
                } else if (cm.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    Log.e("PelvaZo JS Console", cm.message());
                }
                return false;
            }
        });

        // Wide viewport with overview mode lays pages out at their declared width and zooms out so
        // they fit the screen.
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        requestFocus(View.FOCUS_DOWN);
        addJavascriptInterface(new JSInterface(AbsAppConfigSettings.getInstance()), "Android");
    }

    private void setCacheModeNormal() {
        // The setting is applied only below Honeycomb; on newer versions the default cache mode is
        // kept.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    }

    /**
     * Field initializers run after the superclass constructor and before init is called, so gd
     * already exists when init installs the touch listener that uses it.
     */
    GestureDetector gd = new GestureDetector(getContext(), new GestureListener());

    public void setPelvaZoProtocol(PelvaZoProtocol proto) {
        mProtocol = proto;
    }

    @Override
    public void loadUrl(String url) {
        boolean pelvaZoURI = launchIfPelvaZoURI(url);

        if(!pelvaZoURI) {
            // Add the Authorization header for verified users
            String auth = null;
            // Only verified users get a header: the consumer builds a GET request for the URL and
            // its Authorization value is reused, with the last header winning if there are
            // several.
            if (mProtocol != null && mProtocol.getUser().isVerified()) {
                Header[] headers = mProtocol.getConsumer().getGet(url).getHeaders("Authorization");
                for (Header h : headers) {
                    auth = h.getValue();
                }
            }

            if (TextUtils.isEmpty(auth)) {
                super.loadUrl(url);
            } else {
                try {
                    // loadUrl(String, Map) is looked up by reflection; if the lookup or the call
                    // fails, the page loads without the header.
                    Method loadUrl = WebView.class.getMethod("loadUrl", String.class, Map.class);
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("Authorization", auth);
                    loadUrl.invoke(this, url, m);
                } catch (Exception e) {
                    Log.e("Could not find loadUrl(String, Map), falling back.", e);
                    super.loadUrl(url);
                }
            }
        }
    }

    boolean launchIfPelvaZoURI(String url) {
        boolean pelvaZoURI = false;

        if(url.startsWith("pelvazo://")) {
            Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            launchIntent.setPackage(getContext().getPackageName());

            getContext().startActivity(launchIntent);
            pelvaZoURI = true;
        }
        return pelvaZoURI;
    }

    void fixView() {
        if (getParent() != null) {
            getParent().requestLayout();
        }
    }

    /**
     * The call always goes through the handler, so the JavaScript runs on a later pass of the
     * message loop even when the page is ready.
     */
    public void onEnter() {
        mHandler.sendEmptyMessage(MSG_ON_ENTER);
        fixView();
    }

    public void onExit() {
        // A pending enter is cancelled instead of sending an exit
        boolean hadEnter = mHandler.hasMessages(MSG_ON_ENTER);
        mHandler.removeMessages(MSG_ON_ENTER);
        // Example: onEnter and then onExit before a page has loaded leaves no message queued, so
        // the page receives neither onPageEnter nor onPageExit.
        if (!hadEnter) {
            mHandler.sendEmptyMessage(MSG_ON_EXIT);
        }
    }

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Until a page has loaded, each message is reposted with a 200 ms delay, so an enter
            // or exit requested early waits for the page.
            if (mIsLoaded) {
                switch (msg.what) {
                    case MSG_ON_ENTER: {
                        loadUrl("javascript:onPageEnter()");
                        break;
                    }
                    case MSG_ON_EXIT: {
                        loadUrl("javascript:onPageExit()");
                        break;
                    }
                }
            } else {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(msg.what), 200);
            }
        }
    };

    public void setListener(TWWebViewListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks to the host: onLoadComplete and onTitleChanged with the page title fire after a
     * page finishes without error, while an error brings onTitleChanged with the unable-to-load
     * text followed by onError.
     */
    public interface TWWebViewListener {
        public void onTitleChanged(String title);
        public void onLoadComplete();
        public void onLaunchUrl(String url);
        public void onError();
    }

    private class JSInterface {

        private AbsAppConfigSettings mAppConfig;
        
        public JSInterface(AbsAppConfigSettings appConfig) {
            mAppConfig = appConfig;
        }

        @JavascriptInterface
        public void screenShown(String screenName) {
            if (getContext() instanceof MainTabbedActivity) {
                MainTabbedActivity main = (MainTabbedActivity)getContext();
                main.getAnalyticsWrapper().tagScreen(screenName);
            }
        }

        @JavascriptInterface
        public void sendEvent(String category, String action, String label) {
            if (getContext() instanceof MainTabbedActivity) {
                MainTabbedActivity main = (MainTabbedActivity)getContext();
                Map<String, String> values = new HashMap<String, String>();
                // The action becomes the map key and the label its value, so each event sends one
                // pair under its category.
                values.put(action, label);
                main.getAnalyticsWrapper().logEvent(category, values);
            }
        }

        @JavascriptInterface
        public void showShortToast(String message) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void showLongToast(String message) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public int getOSVersion() {
            return Build.VERSION.SDK_INT;
        }
        
        @JavascriptInterface
        public int getAppVersion() {
            int versionCode = 0;
            try {
                versionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // Keep 0 as the version
            }
            return versionCode;
        }

        @JavascriptInterface
        public boolean isPro() {
            return mAppConfig.isBuildForPro();
        }

        @JavascriptInterface
        public boolean isAmazon() {
            return mAppConfig.isBuildForAmazonAppStore();
        }
        
        @JavascriptInterface
        public boolean isSMPM() {
            return mAppConfig.isBuildForSMPM();
        }
        
        @JavascriptInterface
        public boolean isPelvaZo() {
            // True only when none of the three other build flags is set.
            return !isSMPM() && !isAmazon() && !isPro();
        }
    }
}
