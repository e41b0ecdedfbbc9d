// Stand-in for old Play services (com.google.android.gms.common; the AARs on Maven Central no
// longer hold this API). Plain: carries an error code.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) { mErrorCode = errorCode; }

    public int getErrorCode() { return mErrorCode; }
}
