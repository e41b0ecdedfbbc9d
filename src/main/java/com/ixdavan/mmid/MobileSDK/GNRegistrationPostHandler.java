/*
 * Handles client registration as a GNPostHandler. formatXML builds a REGISTER query from the
 * clientId, content.country and content.lang properties. doPost sends it through FpxWebService as
 * a blocking call between a timer start and cancel. postResult then receives the body and status
 * and fills GNResult with an error or extracts the USER id. Callers read getResult() and, on
 * success, call saveUserId() to store the id in the config.
 */
package com.ixdavan.mmid.MobileSDK;

import java.net.HttpURLConnection;

import org.w3c.dom.Node;

class GNRegistrationPostHandler implements GNPostHandler {
	private GNConfig config;
	private GNResult result;
	private String userId;
	private String resultData;
	/**
	 * Stays at -1 until postResult records the server's status.
	 */
	private int httpStatusCode;	
	private FPXCallback callback;
	
	GNRegistrationPostHandler(GNConfig config, FPXCallback callback) {
		this.config = config;
		this.httpStatusCode = -1;
		this.userId = null;
		// Starts fresh; an error code is set only on the failure paths of postResult.
		this.result = new GNResult(config);
		this.callback = callback;
	}
	
	String getResultData() {
		return resultData;
	}

	@Override
	public String formatXML() {
		String clientID = config.getProperty("clientId");
		String country = config.getProperty("content.country");
		String strLanguage = config.getProperty("content.lang");

		String queryXML = GNQuery.formatRegisterQuery(clientID, strLanguage, country);  // register query for client
		return queryXML;
	}

	@Override
	public void doPost(String XML) {
		FpxWebService fws = new FpxWebService(XML, false, config, this, callback);
		/** sync registration call */
		fws.setTimerAndWebservicesBlockingPost(60); 
		fws.webservicesBlockingPost();
		fws.cancelTimer();
	}

	@Override
	public void postResult(String dataIn, int httpStatusCodeIn,
			String statusMessageIn) { 
		/* Read results from server and parse information into object*/
		resultData = dataIn;
		httpStatusCode = httpStatusCodeIn;
		// Status 408 maps to a network failure and any other non-200 to a generic failure. Neither
		// case parses the body.
		if (httpStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) { // 408
            result.setErrCode(GNResult.WSNetworkFailure);
            result.setErrMessage("webservices http status: " + 
                                 httpStatusCode + " : " + statusMessageIn);
		} else if (httpStatusCode  != HttpURLConnection.HTTP_OK) { //200
            result.setErrCode(GNResult.WSFailure);
            result.setErrMessage("webservices http status: " + 
                                 httpStatusCode + " : " + statusMessageIn);
		} else { //fully good
			GNAssert.Assert(dataIn != null, "resultData is null");
			// parse out the userID
			Node documentNode = GNDOM.parseDOM(resultData);
			if (documentNode == null) {
                result.setErrCode(GNResult.WSInvalidDataFormatFailure);
                result.setErrMessage("webservices xml can't be parsed");

			} else {
				// check for errors/parse responses
				parseRegisterResponses(documentNode);
			}
		}
	}
	
	private void parseRegisterResponses(Node documentNode) {

		// parseResponse returns a positional array of status string, error message and response
		// node, cast here by index.
		Object[] statusResponseNode = GNDOM.parseResponse(documentNode);
		String responseStatus = (String)statusResponseNode[0];
		String err_msg = (String)statusResponseNode[1];
		Node responseNode = (Node)statusResponseNode[2];

		if (responseStatus.equals("ERROR")) {
			// Only this exact message text selects the invalid-client code. Any other ERROR text
			// becomes WSFailure with a prefixed message.
			if(err_msg.equals("Missing or bad CLIENT information.")){
                result.setErrCode(GNResult.WSRegistrationInvalidClientIdFailure);
                result.setErrMessage("Invalid clientId");
			}else{
				result.setErrCode(GNResult.WSFailure);
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("webservices registration error: ")
						.append(err_msg);
				result.setErrMessage(strBuilder.toString());
			}
		} else {
			// Any status other than ERROR reads USER from the response node.
			this.userId = GNDOM.singleChildNodeValue(responseNode, "USER");
			
        }
	}
	
	/**
	 * Meant for after a successful postResult. Otherwise userId is still null and the assert
	 * receives false.
	 */
	void saveUserId () {
        GNAssert.Assert((userId != null), "invalid userID");
        this.config.setUserId(userId); 		
	}
	
	GNResult getResult() {
		return this.result;
	}
	
	GNConfig getConfig() {
		return this.config;
	}
}
