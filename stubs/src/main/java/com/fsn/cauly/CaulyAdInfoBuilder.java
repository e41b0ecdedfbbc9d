// Stand-in for the Cauly ad SDK (com.fsn.cauly, not served by any registry). Plain.
package com.fsn.cauly;

public class CaulyAdInfoBuilder {
    private final String mAppCode;

    public CaulyAdInfoBuilder(String appCode) { mAppCode = appCode; }

    public CaulyAdInfo build() { return new CaulyAdInfo(mAppCode); }
}
