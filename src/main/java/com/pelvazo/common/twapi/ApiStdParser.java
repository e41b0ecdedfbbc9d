/*
 * Parses API responses that carry only a status, error code and message, with no data.
 */
package com.pelvazo.common.twapi;

public class ApiStdParser extends ApiXmlRootParser<Void> {

	@Override
	protected ApiResult<Void> createResultInstance() {
		return new ApiStdResult();
	}

}
