package com.pelvazo.common.twapi;

/**
 * A class for simple requests which do not return data fields.
 * 
 */
public class ApiStdRequest extends ApiRequest<Void> {

	public ApiStdRequest(PelvaZoProtocol protocol) {
		// Profiling follows the protocol's setting.
		super(protocol);
	}

}
