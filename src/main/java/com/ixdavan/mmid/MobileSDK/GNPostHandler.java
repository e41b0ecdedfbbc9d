package com.ixdavan.mmid.MobileSDK;

/**
 * Abstract methods
 * String formatXML()
 * void doPost(String query)
 * void postResult(String resultData, int httpStatusCode, String urlString)
 * 
 */
interface GNPostHandler {

	/**
	 * @return XML format of the query. If empty string is returned, there will
	 *         be no postResult call back and no doPost call will be invoked.
	 */
	public String formatXML();

	/**
	 * invoke doPost after formatXML
	 */
	public void doPost(String query);

	/**
	 * called back when doPost is done with no exception. The httpErrorCode
	 * could be 408(time out), 401(not authorized), 400(bad request), 200(ok)
	 * etc. Please see any HTTP existing document for more available values Note
	 * that time out value is not defined by HTTP status. It is defined by the
	 * time used by doPost.
	 */
	public void postResult(String resultData, int httpStatusCode,
			String urlString);

}
