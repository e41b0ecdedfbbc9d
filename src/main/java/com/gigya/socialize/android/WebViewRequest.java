package com.gigya.socialize.android;

import android.app.Activity;
import android.content.Intent;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.Logger;
import com.gigya.socialize.ResultCallback;
import com.gigya.socialize.SocializeResponse;
import com.gigya.socialize.android.auth.ErrorHandler;
import com.gigya.socialize.android.auth.ProgressListener;

/**
 * Internal class for handling a request to get tokens from the back-end and deliver the result
 * using either the callback or handler attributes.
 */
public final class WebViewRequest 
{
	/**
	 * Enumeration of the types of requests that an instance of the WebViewRequest class can fulfill.
	 */
	public enum WebViewRequestType 
	{
		/**
		 * Login request (implemented thru the socialize.login API)
		 */
		login,
		/**
		 * Add connection request (implemented thru the socialize.addConnection API) 
		 */
		addConnection,
		/**
		 * Login from built-in login UI (showLoginUI API)
		 */
		showLoginUI, 
		/**
		 * Add a connection from built-in addConnections UI (addConnectionsUI API)
		 */
		showAddConnectionsUI
	}

	public ProgressListener progressListener;

	protected ErrorHandler handler;
	
	protected ResultCallback callback;
	
	protected WebViewRequestType type;
	
	protected SocializeClient context;
	
	protected GSObject params;
	
	protected Object tag;
	
	protected int requestId;

	/**
	 * Request into the chain, if not null. This is when a child request has launched so that we may
	 * resume processing of the parent request later on. 
	 */
	private WebViewRequest parent = null;

	protected boolean active = true;
	
	protected Activity activity = null;

	public Logger logger = new Logger();  
	
	protected WebViewRequest(WebViewRequestType type, SocializeClient context,
			GSObject params, ErrorHandler handler, ResultCallback callback, Object tagValue) 
	{
		this.type = type;
		this.context = context;
		this.handler = handler;
		this.callback = callback;
		this.tag = tagValue;
		this.params = params;
		this.requestId = this.hashCode();
		this.logger.log("WebViewRequest:\n\ttype=%s\n\tparams=%s", 
				type, params);
		SocializeClient.requests.put(this.requestId, this);
	}

	/**
	 * Remove this request from the collection of all requests
	 */
	final void unregister()
	{
		SocializeClient.requests.remove(this.requestId);
	}

	/**
	 * Launches the activity to host the web UI for this request.
	 */
	protected final void launchActivity() 
	{
	    Intent myIntent = new Intent(this.context.context, GSWebViewActivity.class);
	    myIntent.putExtra("rid", this.requestId);
	    this.context.context.startActivity(myIntent);
	}

	protected final WebViewRequest getParent()
	{
		return this.parent;
	}
	protected final void setParent(WebViewRequest parentInstance)
	{
		this.parent = parentInstance;
		this.logger = parentInstance.logger;
	}

	/**
	 * Called when all is well - the operation fulfilled the API request.
	 * @param result the JSON response.
	 */
	protected final void deliverResult(GSObject result) 
	{
		this.logger.log("WebViewRequest.onResult: %s", result);
		this.context.onWebViewResult(this, result);
	}

	/**
	 * Sets the active flag on this request and all its parents, and closes their activities.
	 * @param exitRootRequest the value of the active flag
	 */
	protected final void finishChain(boolean exitRootRequest) 
	{
		WebViewRequest currentRequest = this;
		while (true)
		{
			currentRequest.active = exitRootRequest;
			if (currentRequest.activity != null)
			{
				currentRequest.activity.finish();
			}
			if (currentRequest.parent == null)
			{
				break;
			}
			currentRequest = currentRequest.parent;
		}
	}

	/**
	 * Delivers a successful result to the callback, the handler and the JS bridge.
	 * @param logEntry describes the operation that was attempted
	 * @param result the response to deliver
	 */
	protected final void dispatchSuccess(String logEntry, SocializeResponse result) 
	{
		if (this.callback != null)
		{
			new Thread(new CallbackErrorRunnable(this, result)).run();
		}
			
		if (this.handler != null)
		{
			new Thread(new CallbackLoggingRunnable(this, logEntry, result)).run();
		}
			
		if (this.context.jsBridge != null)
		{
			new Thread(new SessionRunnable(this, logEntry, result)).run();
		}
		
		this.finishChain(false);
	}

	/**
	 * Delivers the result of the operation to the original caller using the callbacks provided
	 * by the client code.
	 * @param logEntry describes the operation that was attempted
	 * @param result the error object to deliver to the client
	 */
	protected final void dispatchResponse(String logEntry, SocializeResponse result)
	{
		if (this.callback != null)
		{
			new Thread(new CallbackFailureRunnable(this, result)).run();
		}
			
		if (this.handler != null)
		{
			new Thread(new CallbackLogRunnable(this, logEntry, result)).run();
		}
			
		if (this.context.jsBridge != null)
		{
			new Thread(new SessionLogRunnable(this, logEntry, result)).run();
		}

		this.finishChain(false);
	}

	/**
	 * Called when the operation encountered an error.
	 * @param code the error code
	 * @param description Optional description of the error
	 */
	protected final void dispatchError(int code, String description)
	{
		this.logger.log("Error from web UI. code=%s, message=%s log=%s", code,
				description, this.logger.toString());
		if (this.callback != null) 
		{
			new Thread(new ErrorResponseRunnable(this, code, description)).run();
		}

		if (this.handler != null)
		{
			new Thread(new ErrorLogRunnable(this, code, description)).run();
		}
		
		this.finishChain(false);
	}
	
	/**
	 * Handles a user initiated close of the webview
	 */
	protected final void dispatchClose() 
	{
		if (this.handler != null)
		{
			new Thread(new RequestInitRunnable(this)).run();
		}
		
		if (this.callback != null)
		{
			if (this.active)
			{
				new Thread(new SuccessRunnable(this)).run();
			}
		}
	}

	/**
	 * Called when the user decides to cancel this authentication, before proceeding (i.e. before
	 * logging in).
	 */
	protected final void dispatchCancel() 
	{
		if (this.handler != null)
		{
			new Thread(new ProviderRunnable(this)).run();
		}
	}
}
