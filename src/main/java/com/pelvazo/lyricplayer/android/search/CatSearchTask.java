/*
 * Runs one category search in the background: doInBackground performs the first CatSearchRequest
 * and returns its ApiResult, or null when the request throws.
 */
package com.pelvazo.lyricplayer.android.search;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;

public class CatSearchTask extends ApiTask<CatSearchRequest, Void, ApiResult<CatSearchResult>> {


	public CatSearchTask(PelvaZoProtocol v2Api) 
	{
		super(v2Api);
	}

	
	@Override
	protected ApiResult<CatSearchResult> doInBackground(CatSearchRequest...params) 
	{
		ApiResult<CatSearchResult> result = null;
		try
		{
			// Only params[0] is used; any further requests are ignored.
			result = params[0].doRequest();
		}
		catch (Exception e)
		{
			Log.e("Could not perform category search: ", e);
		}
		
		return result;
	}

	
	@Override
	protected String getBaseUrl() 
	{
		return UrlServiceApi.API_URL_CAT_SEARCH;
	}
}
