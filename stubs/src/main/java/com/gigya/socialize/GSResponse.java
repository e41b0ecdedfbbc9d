// Stand-in for the Gigya socialize SDK's response (com.gigya.socialize; no registry serves this API):
// the error code and message, the log and the data of a call.
package com.gigya.socialize;

public class GSResponse {
    private final SocializeResponse response;

    public GSResponse(SocializeResponse response) { this.response = response; }

    public int getErrorCode() { return response.getErrorCode(); }
    public String getErrorMessage() { return response.getErrorMessage(); }
    public String getLog() { return response.getLog(); }
    /** The data, as the GSDictionary that both the old and the new API read it as. */
    public GSDictionary getData() {
        GSDictionary data = new GSDictionary();
        data.map.putAll(response.getData().map);
        return data;
    }

    public String getString(String key, String defaultValue) { return getData().getString(key, defaultValue); }

    public boolean getBool(String key, boolean defaultValue) {
        return getData().containsKey(key) ? getData().getBool(key) : defaultValue;
    }

    /** An array of records: as GSDictionary[] when the default is one, else as a GSArray. */
    @SuppressWarnings("unchecked")
    public <T> T getArray(String key, T defaultValue) {
        GSArray array = getData().getArray(key);
        if (array == null) return defaultValue;
        if (!(defaultValue instanceof GSDictionary[])) return (T) array;
        GSDictionary data = new GSDictionary();
        data.put(key, array);
        return (T) data.getArray(key, null);
    }
}
