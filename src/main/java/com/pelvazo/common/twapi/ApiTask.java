package com.pelvazo.common.twapi;

import com.pelvazo.common.Log;
import com.pelvazo.common.concurrent.AbsAsyncTask;

/**
 * Base class for all API tasks
 * 
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
public abstract class ApiTask<Params, Progress, Result>
		extends AbsAsyncTask<Params, Progress, Result> {

	private PelvaZoProtocol mProtocol;

	/**
	 * Returns the base API URL which is currently executing.
	 * 
	 * @return
	 */
	protected String getBaseUrl() {
		return getApiMethod();
	}

	/**
	 * The same URL under the name the session-side tasks override; a task overrides one of the
	 * two.
	 */
	protected String getApiMethod() {
		return null;
	}

	/**
	 * The base URL doubles as the analytics tag, so begin and end events pair on it.
	 */
	private String getTag() {
		// use the base URL to identify the event
		return getBaseUrl();
	}

	/**
	 * Returns SecureUrlBuilder instance configured with info from the current
	 * user
	 * 
	 * @return
	 */
	protected SecureUrlBuilder getUrlBuilder() {
		return this.getUrlBuilder(mProtocol.getUserUuid());
	}

	/**
	 * Returns SecureUrlBuilder instance configured with info from the specified
	 * user
	 * 
	 * @param uuid
	 * @return Instance
	 */
	protected SecureUrlBuilder getUrlBuilder(String uuid) {
		return new SecureUrlBuilder(uuid, mProtocol.getApiKey(),
				mProtocol.getApiSecret(), getBaseUrl());
	}

	/**
	 * A SecureUrl for this task's URL signed for the given user, the session-side form of
	 * getUrlBuilder(uuid).
	 */
	protected SecureUrl buildRequest(String uuid) {
		return new SecureUrl(uuid, mProtocol.getApiKey(), mProtocol.getApiSecret(), getBaseUrl());
	}

	/**
	 * @return Protocol instance
	 */
	protected PelvaZoProtocol getProtocol() {
		return mProtocol;
	}

	/**
	 * The protocol as the app's session; every protocol the app creates is its UserSession2.
	 */
	protected UserSession2 getApiConfig() {
		return (UserSession2) mProtocol;
	}

	public ApiTask(PelvaZoProtocol protocol) {
		mProtocol = protocol;
	}

	@Override
	protected final void beforeDoInBackground(Params... params) {
		WebAnalytics analytics = mProtocol.getAnalytics();
		if (analytics != null) {
			String tag = getTag();

			Log.d("PelvaZo", "ANALYTICS: API Task is "
					+ this.getClass().getName());

			long currentTimeMillis = System.currentTimeMillis();
			analytics.onRequestBegin(tag, currentTimeMillis);
		}
	}

	@Override
	protected final void afterDoInBackground(Result result, Params... params) {
		WebAnalytics analytics;
		// A cancelled task records no end event, even though its begin was logged.
		if (!isCancelled()
				&& ((analytics = mProtocol.getAnalytics()) != null)) {
			String tag = getTag();

			Log.d("PelvaZo", "ANALYTICS: API Task is "
					+ this.getClass().getName());

			long currentTimeMillis = System.currentTimeMillis();
			analytics.onRequestEnd(tag, currentTimeMillis);
		}
	}

}
