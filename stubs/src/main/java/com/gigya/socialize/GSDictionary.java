// Stand-in for the Gigya socialize SDK's older name for GSObject (com.gigya.socialize; no registry
// serves this API). Arrays of records read back as GSDictionary[].
package com.gigya.socialize;

public class GSDictionary extends GSObject {
    public GSDictionary[] getArray(String key, GSDictionary[] defaultValue) {
        GSArray array = getArray(key);
        if (array == null) return defaultValue;
        GSDictionary[] records = new GSDictionary[array.length()];
        for (int i = 0; i < records.length; i++) {
            records[i] = new GSDictionary();
            records[i].map.putAll(array.getObject(i).map);
        }
        return records;
    }
}
