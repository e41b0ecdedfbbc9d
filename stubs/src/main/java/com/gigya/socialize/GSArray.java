// Stand-in for the Gigya socialize SDK (com.gigya.socialize; no registry serves this API): a list of objects.
package com.gigya.socialize;

import java.util.ArrayList;
import java.util.List;

public class GSArray {
    private final List<GSObject> items = new ArrayList<GSObject>();

    public void add(GSObject item) { items.add(item); }

    public int length() { return items.size(); }

    public GSObject getObject(int index) { return items.get(index); }
}
