// Stand-in for the Gigya socialize SDK (com.gigya.socialize; no registry serves this API).
package com.gigya.socialize;

public class GSKeyNotFoundException extends Exception {
    public GSKeyNotFoundException(String key) {
        super("GSObject does not contain a value for key " + key);
    }
}
