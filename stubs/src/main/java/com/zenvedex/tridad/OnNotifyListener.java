// Stand-in for the listener type of the tridad script-engine SDK (com.zenvedex.tridad), which the
// first commit names but does not hold and no registry serves. Only the member TriDBrowser calls:
// a message from the script (type, value) and the result handed back to it.
package com.zenvedex.tridad;

public interface OnNotifyListener {
    int onNotify(String type, String value);
}
