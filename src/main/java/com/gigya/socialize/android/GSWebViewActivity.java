package com.gigya.socialize.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.gigya.socialize.ApiRequest;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.WebViewRequest.WebViewRequestType;

import java.util.Locale;

/** A factored-out activity class for performing web-based operations to tokens
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class GSWebViewActivity extends Activity 
{
    /**
     * Web view, created by the activity, that hosts the web UI of the request.
     */
    private WebView webView;
	
	private String title;
	
	private static int facebookRequestCode = 32665;

    /**
     * Flag indicating the Facebook SSO was launched.
     */
    boolean facebookLaunched;

    /**
     * The web request currently being processed.
     */
	WebViewRequest request = null;

    /**
     * Initializes the web view to show the URL from the web request.
     */
	@Override
    public void onCreate(Bundle state)
	{
       	try 
       	{
       		super.onCreate(state);
			Intent intent = this.getIntent();
			Integer reqId = intent.getIntExtra("rid", 0);
			if (reqId == null || reqId == 0)
			{
			    this.finish();
			    
			    return;
			}
			
			this.request = SocializeClient.requests.get(reqId);
			if (SocializeClient.requests == null || this.request == null)
			{
				this.finish();
				return;
			}
			
    	    this.request.activity = this;
			
    	    this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
    	    
	        // Create the interface programatically
        	ViewGroup.LayoutParams params;

        	if (this.request.type == WebViewRequestType.showLoginUI)
        	{
        	    this.title = this.request.params.getString("captionText", null);
        	    if (this.title == null || this.title.length() == 0)
        	    {
        	        this.title = "Sign In";
        	    }
        	}
        	else if (this.request.type == WebViewRequestType.showAddConnectionsUI)
        	{
                this.title = this.request.params.getString("captionText", null);
                if (this.title == null || this.title.length() == 0)
                {
                    this.title = "Add a connection";
                }
        	}
        	else
        	{
        	    this.title = this.request.params.getString("providerDisplayName", "");
        	}

        	this.setTitle(this.title);
        	
        	this.webView = new WebView(this);
            this.webView.setVerticalScrollBarEnabled(true);
            this.webView.setHorizontalScrollBarEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                this.webView.addJavascriptInterface(
                		new ActivityHolder(this),
                		"WebViewDebug");
            }
            params = new ViewGroup.LayoutParams(
            		ViewGroup.LayoutParams.FILL_PARENT,
            		ViewGroup.LayoutParams.FILL_PARENT);
            this.addContentView(this.webView, params);
            WebSettings webSettings = this.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            this.webView.setFocusable(true);
            this.webView.setWebChromeClient(new ActivityChromeClient(this));
            this.webView.setWebViewClient(new ActivityWebViewClient(this));

            // If the login request is for facebook, and we have an app id (required for SSO), launch the Facebook SSO
            String strProvider = this.request.params.getString("provider", "");
            String strFbAppId = this.request.params.getString("facebookAppId", null);
            if (this.request.type == WebViewRequestType.login && "facebook".equalsIgnoreCase(strProvider) && strFbAppId != null)
            {
                this.facebookLaunched = launchFacebookSso(strFbAppId,
                        this.request.params.getString("facebookExtraPermissions", null), this);
                if (this.facebookLaunched)
                {
                    // Doesn't load the URL while SSO is active
                    return;
                }
            }
            
            this.webView.loadUrl(this.buildUrl());
        }
        catch (Exception ex) 
        {
        	this.finish();
        }
    }

    /**
     * Handles the result of any activity launches by this activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) 
    {
        if (requestCode == facebookRequestCode) 
        {
            // Legacy handling of the facebook completed event
            if (resultCode == RESULT_OK) 
            {
                String error = dataIntent.getStringExtra("error");
                if (error == null) 
                {
                    error = dataIntent.getStringExtra("error_type");
                }
                
                // If the FB Application returned an error, two special cases can occur: 
                if (error != null) 
                {
                    // The Facebook service has been disabled : launch the loginui
                    if (error.equals("service_disabled")
                        || error.equals("AndroidAuthKillSwitchException")) 
                    {
                        SocializeClient.logResponse();
                        this.webView.loadUrl(this.buildUrl());
                    }
                    else if (error.equals("access_denied")
                           || error.equals("OAuthAccessDeniedException") ) 
                    {
                        // If the user disallows that application, close this WebViewActivity
                        SocializeClient.logResponse();
                        this.finish();
                    }
                    else // Replace error code by custom facebook sso error code, and forward that to the developer
                    {
                        int errorCode = 500023;
                        SocializeClient.logFormat("FBSSO - Login failed %s", error);
                        // Dispatch the error to the applicaion
                        this.request.dispatchError(errorCode, error);
                    }
                } 
                else 
                {
                    // No error : store the facebook token here so that the loginui does not have to open Facebook
                    // to retrieve it.
                    String token = dataIntent.getStringExtra("access_token");
                    String strExpires = dataIntent.getStringExtra("expires_in");
                    if (token != null) 
                    {
                        this.request.params.put("x_providerToken", token);
                        if (strExpires != null && !strExpires.equals("0") ) 
                        {
                            long expires;
                            try 
                            {
                                expires = Long.parseLong(strExpires);
                                long now = System.currentTimeMillis() / 1000;
                                this.request.params.put("x_providerTokenExpiration", expires + now);
                            } 
                            catch (NumberFormatException nfe) 
                            {
                                // do nothing ; the 'x_providerTokenExpiration' is not mandatory
                            }
                        }
                    }
                    this.webView.loadUrl(this.buildUrl());
                }
            
            } 
            else if (resultCode == RESULT_CANCELED) 
            {
                // If no data is returned, that means that the Facebook SSO ran without error, 
                // and the Activity went back to previous
                if (dataIntent != null) 
                {
                    String error = dataIntent.getStringExtra("error");
                    int error_code = dataIntent.getIntExtra("error_code", -1);
                    String failing_url = dataIntent.getStringExtra("failing_url");

                    int errorCode = 500023;
                    SocializeClient.logFormat("FBSSO - Login failed: error=%s, error_code=%s, url=%s", 
                            error, error_code, failing_url);
                    // Dispatch the error to the application
                    this.request.dispatchError(errorCode, error);
                } 
                else 
                {
                    SocializeClient.logResponse();
                    this.finish();
                }
            }
        } 
    }

    /**
     * Tries to launch the Facebook SSO
     * 
     * @param strKey the Facebook application id
     * @param strExtraPermissions the permissions to request, may be null
     * @param activity the activity that receives the result
     * @return true if the Facebook SSO is launched, false otherwise
     */
    private boolean launchFacebookSso(String strKey, String strExtraPermissions, Activity activity) 
    {
        Intent intent = new Intent();
        intent.setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth");
        intent.putExtra("client_id", strKey);
        if ( strExtraPermissions != null && strExtraPermissions.length() > 0) 
        {
            intent.putExtra("scope", strExtraPermissions);
        }

        if (this.isFacebookAppTrusted(this.request.context.context, intent)) 
        {
            try 
            {
                activity.startActivityForResult(intent, GSWebViewActivity.facebookRequestCode);
            } 
            catch (ActivityNotFoundException e) 
            {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Verifies that the application requested by the Intent is properly signed.
     * 
     * @param context the current context
     * @param intent the intent with the request for Facebook SSO
     * @return true if the Facebook Application has the proper signature
     */
    private boolean isFacebookAppTrusted(Context context, Intent intent) 
    {
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo != null) 
        {
            String strPackage = resolveInfo.activityInfo.packageName;
            
            PackageInfo packageInfo;
            try {
    	    	packageInfo = context.getPackageManager().getPackageInfo(strPackage,
    	    	        PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
    	    	return false;
            }
    	    
    	    // Verify the signatures of the app
    	    for (Signature signature : packageInfo.signatures) 
    	    {
    			// The app is trusted as soon as one of its signatures equals the FB signature
                if (signature.toCharsString().equals(DefaultFacebookSigningKey))
                {
                    return true;
                }
    	    }
        }

    	return false;
    }

    /**
     * Signature of the Facebook application accepted for Facebook SSO.
     */
    private String DefaultFacebookSigningKey = "30820268308201d102044a9c4610300d06092a864886f70d0101040500307a310b3009060355040613025553310b3009060355040813024341311230100603550407130950616c6f20416c746f31183016060355040a130f46616365626f6f6b204d6f62696c653111300f060355040b130846616365626f6f6b311d301b0603550403131446616365626f6f6b20436f72706f726174696f6e3020170d3039303833313231353231365a180f32303530303932353231353231365a307a310b3009060355040613025553310b3009060355040813024341311230100603550407130950616c6f20416c746f31183016060355040a130f46616365626f6f6b204d6f62696c653111300f060355040b130846616365626f6f6b311d301b0603550403131446616365626f6f6b20436f72706f726174696f6e30819f300d06092a864886f70d010101050003818d0030818902818100c207d51df8eb8c97d93ba0c8c1002c928fab00dc1b42fca5e66e99cc3023ed2d214d822bc59e8e35ddcf5f44c7ae8ade50d7e0c434f500e6c131f4a2834f987fc46406115de2018ebbb0d5a3c261bd97581ccfef76afc7135a6d59e8855ecd7eacc8f8737e794c60a761c536b72b11fac8e603f5da1a2d54aa103b8a13c0dbc10203010001300d06092a864886f70d0101040500038181005ee9be8bcbb250648d3b741290a82a1c9dc2e76a0af2f2228f1d9f9c4007529c446a70175c5a900d5141812866db46be6559e2141616483998211f4a673149fb2232a10d247663b26a9031e15f84bc1c74d141ff98a02d76f85b2c8ab2571b6469b232d8e768a7f7ca04f7abe4a775615916c07940656b58717457b42bd928a2";
    
    /**
     * Creates the URL to the proper back-end service or page.
     * @return the fully-qualified URL to be launched in the activity.
     */
    private String buildUrl() 
    {
    	String url = null;
    	
    	GSObject params = new GSObject();
        params.put("redirect_uri", "gsapi://result/");

        switch (this.request.type) 
        {
		case login:
            {
                String strProvider = this.request.params.getString("provider", "");
                strProvider = strProvider.toLowerCase(Locale.US);

                String perms =
                    this.request.params.getString(strProvider + "ExtraPermissions", null);

                url = "https://socialize.gigya.com/socialize.login";

                params.put("response_type", "token");
            	params.put("client_id", this.request.context.apiKey);
            	params.put("x_provider", this.request.params.getString("provider", null));
            	params.put("x_secret_type", "oauth1");
                params.put("x_cid", this.request.params.getString("cid",null));
                params.put("x_lang", this.request.params.getString("lang",null));
                params.put("x_forceAuthentication", this.request.params.getBool("forceAuthentication"));
                if (perms != null)
                {
                    params.put("x_extraPermissions", perms);
                }

                // if provider token is present, pass it on to WebView and finish Facebook SSO
                String strToken = this.request.params.getString("x_providerToken", null);
                if (strToken != null) 
                {
                    params.put("x_providerToken", strToken);
                    params.put("x_providerTokenExpiration", this.request.params.getString(
                                    "x_providerTokenExpiration", null));
                }
                
                url += "?" + ApiRequest.buildQueryString(params);
            }
			break;

		case addConnection:
			{
                String strProvider = this.request.params.getString("provider", "");
                strProvider = strProvider.toLowerCase(Locale.US);

                String perms =
                    this.request.params.getString(strProvider + "ExtraPermissions", null);

                url = "https://socialize.gigya.com/socialize.addConnection";

				// Authenticate the request. 
				// NOTE: Some parameters are passed as part of the URL parameters, not as part of the post data.
				params.put("oauth_token", this.request.context.getSession().getToken());
				params.put("response_type", "token");
				params.put("getPerms", this.request.params.get("getPerms"));
				params.put("x_provider", this.request.params.getString("provider", null));

                params.put("x_cid", this.request.params.getString("cid",null));
                params.put("x_lang", this.request.params.getString("lang",null));
                params.put("x_forceAuthentication", this.request.params.getBool("forceAuthentication"));
                if (perms != null)
                {
                    params.put("x_extraPermissions", perms);
                }
                
                // if provider token is present, pass it on to WebView and finish Facebook SSO
                String strToken = this.request.params.getString("x_providerToken", null);
                if (strToken != null) 
                {
                    params.put("x_providerToken", strToken);
                    params.put("x_providerTokenExpiration", this.request.params.getString(
                                    "x_providerTokenExpiration", null));
                }
                
                url += "?" + ApiRequest.buildQueryString(params);
			}
	        break;

		case showLoginUI:
			url = "https://socialize.gigya.com/gs/mobile/loginui.aspx";
            params.put("requestType", this.request.type.toString());            
            params.put("enabledProviders", this.request.params.getString("enabledProviders",null));
            params.put("disabledProviders", this.request.params.getString("disabledProviders",null));
            params.put("lang", this.request.params.getString("lang",null));
            params.put("cid", this.request.params.getString("cid", null));
            url += "?" + ApiRequest.buildQueryString(params);
	        break;

		case showAddConnectionsUI:
			url = "https://socialize.gigya.com/gs/mobile/loginui.aspx";
            params.put("requestType", this.request.type.toString());            
            params.put("oauth_token", this.request.context.getSession().getToken());
            params.put("enabledProviders", this.request.params.getString("enabledProviders",null));
            params.put("disabledProviders", this.request.params.getString("disabledProviders",null));
            params.put("lang", this.request.params.getString("lang",null));
            params.put("cid", this.request.params.getString("cid", null));
            url += "?" + ApiRequest.buildQueryString(params);
        	break;
		}

    	return url;
    }

    @Override
    public void onDestroy()
	{
        try
        {
    		super.onDestroy();
    		
    		if (this.webView != null)
    		{
        		this.webView.stopLoading();
    		}
    			
    		if (this.request != null)
    		{
    			this.request.activity = null;
    		}
    		
        	if (this.isFinishing())
        	{
        		if (this.request != null)
        		{
        			if (this.request.getParent() == null)
                    {
                		// Notify the client that the activity has returned and has completed
        				this.request.dispatchClose();
                    }
        			request.unregister();
        		}
        	}
        }
        catch (Exception e)
        {
            SocializeClient.logExit();
        }
	}
}
