package com.gigya.socialize.android;

import android.os.AsyncTask;

import com.gigya.socialize.ApiRequest;
import com.gigya.socialize.ResultCallback;
import com.gigya.socialize.SocializeResponse;

final class RequestTask extends AsyncTask<ApiRequest, Void, SocializeResponse> 
{
	ResultCallback callback;
	final AsyncApiRequest owner;
	Object tag;
	
	public RequestTask(AsyncApiRequest owner, ResultCallback callback) 
	{
		super();
		this.owner = owner;
		this.callback = callback;
		this.tag = null;
	}

	@Override
	protected final SocializeResponse doInBackground(ApiRequest... params) 
	{
		SocializeResponse result = params[0].send();
		this.owner.callback.saveTsOffset(ApiRequest.timestampOffset);
		return result;
	}

	/** Called when the task is complete.
	 * 
	 * Hides the progress indicator and, if a callback is set, logs the response, reports it
	 * to the client and passes it to the callback's onResult method.
	 */
	@Override
	protected final void onPostExecute(SocializeResponse result) 
	{		
		this.owner.callback.showProgress(false);

		if (this.callback != null)
		{
			if (result.getErrorCode() != 0)
			{
				result.getResponseText();
			     SocializeClient.logEntry();
			}
			else
			{
				result.getResponseText();
				SocializeClient.logResponse();
			}
			this.owner.callback.reportErrorIfNeeded(this.owner.apiMethod, result);
			
			this.callback.onResult(result);
		}
	}


}
