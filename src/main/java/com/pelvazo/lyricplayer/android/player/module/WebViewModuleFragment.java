/*
 * Shows a module's web page inside a fragment, loading the module data's action string as the
 * address once the activity exists and again whenever the fragment is reused with new module data.
 * The web view reports back through the listener callbacks. A finished load hides the progress
 * overlay. An error hides the web view and the progress overlay and shows a retry overlay, whose
 * button reverses those steps and reloads the same action. Show and hide events go to the web
 * view's enter and exit hooks, and loading is halted on stop or view teardown only while the
 * fragment is being removed.
 */
package com.pelvazo.lyricplayer.android.player.module;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.model.ModuleData;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.library.R;

public class WebViewModuleFragment extends ModuleFragment implements TWWebView.TWWebViewListener {

	private TWWebView mWebView;

	public WebViewModuleFragment() { }

	/**
	 * The given bundle becomes the fragment's arguments, so the caller must put the module data in
	 * it.
	 */
	public static WebViewModuleFragment createInstance(Bundle moduleDataArgs) {
	    WebViewModuleFragment f = new WebViewModuleFragment();
        f.setArguments(moduleDataArgs);
        return f;
	}

	@Override
	public String getFragmentTitle(boolean isSingleFragment) {
        // The title is the module's name, or null when no module data is available.
        String title = null;
	    ModuleData data = getModuleData();
        if (data != null) {
            title = data.getName();
        }
        return title;
	}

    @Override
    public boolean canReuseWithModuleData(ModuleData data) {
        // Reuse depends only on the fragment being attached; the new data itself is not inspected.
        return isAdded();
    }

    @Override
    public void reuseWithModuleData(ModuleData data) {
        super.reuseWithModuleData(data);

        // The action is read back after the superclass has taken the new data, so the existing web
        // view loads the new module's page.
        String url = getModuleData().getAction();
        Log.v("WebViewPlayerModule::reuseWithModuleData: " + url);
        mWebView.loadUrl(url);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.webview, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);

	    // The web view is looked up here because getView only returns the layout once onCreateView
	    // has finished; the protocol and the listener are set before the first load so that its
	    // callbacks reach this fragment.
	    mWebView = (TWWebView)getView().findViewById(R.id.web);
	    mWebView.setPelvaZoProtocol(getFragmentActivity().getPelvaZoProtocol());
	    mWebView.setListener(this);

	    String url = getModuleData().getAction();
		Log.v("WebViewPlayerModule Loading URL: " + url);
		mWebView.loadUrl(url);

	    // The retry button is looked up inside the retry overlay, and no click handler is set if
	    // either one is missing.
	    View v = getView().findViewById(R.id.retry_overlay);
        if (v!=null) {
            v = v.findViewById(R.id.retry_button);
        }
        if (v!=null) {
            ViewUtil.setOnClickListener(v, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// The view is fetched again at click time because it may already have been
                	// destroyed.
                	View view = getView();
                	if (view != null) {
                		View overlay = view.findViewById(R.id.retry_overlay);
                		if (overlay != null && overlay.isShown()) {
                			overlay.setVisibility(View.GONE);
                		}
                		overlay = view.findViewById(R.id.progress_overlay);
                		if (overlay != null && !overlay.isShown()) {
                			overlay.setVisibility(View.VISIBLE);
                		}
                        mWebView.setVisibility(View.VISIBLE);
                        mWebView.loadUrl(getModuleData().getAction());
                	}
                }
            });
        }
	}
    
    
    @Override
    public void onFragmentShow() {
    	super.onFragmentShow();
    	// mWebView stays null until onActivityCreated, so show and hide events that come earlier
    	// are ignored.
    	if (mWebView != null) {
    	    mWebView.onEnter();
    	}
    }
    
    @Override
    public void onFragmentHide() {
    	super.onFragmentHide();
    	if (mWebView != null) {
    	    mWebView.onExit();
    	}
    }
    

    @Override
    public void onStop() {
        super.onStop();
        stopLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopLoading();
    }

    private void stopLoading() {
        // Loading stops only when the fragment is being removed, so a plain stop or view teardown
        // leaves the page loading.
        if (isRemoving()) {
            mWebView.stopLoading();
        }
    }

    @Override
    public void onTitleChanged(String title) {
        
    }

	@Override
	public void onLoadComplete() {
        View overlay = findViewById(R.id.progress_overlay);
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
	}

	@Override
	public void onLaunchUrl(String url) {
		Log.v("Overriden loading url: " + url + "  module name: " + getModuleData().getName());
	}
	
	@Override
	public void onError() {
        // The web view is hidden here, and the retry button shows it again before it reloads.
        mWebView.setVisibility(View.GONE);
    	// Without a view only the web view is hidden, and the overlays are left as they were.
    	if (getView() != null) {
	    	View overlay = getView().findViewById(R.id.progress_overlay);
			if (overlay!=null && overlay.isShown()) {
				overlay.setVisibility(View.GONE);
			}
			overlay = getView().findViewById(R.id.retry_overlay);
			if (overlay!=null && !overlay.isShown()) {
				overlay.setVisibility(View.VISIBLE);
			}
    	}
	}
    
}
