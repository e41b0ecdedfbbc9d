/*
 * Request base for API calls whose typed result is Void; it only passes the session through to
 * ApiRequest.
 */
package com.pelvazo.common.twapi;

public class VoidApiRequest extends ApiRequest<Void> {

    public VoidApiRequest(UserSession2 session) {
        super(session);
    }

}
