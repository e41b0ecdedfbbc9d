/*
 * Set of mention strings kept in a c map where each string is both key and value.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.support.v4.b.c;

import java.util.ArrayList;
import java.util.Collection;

public final class MentionsSet extends c<String, String> {

    public MentionsSet() {
        super(15);
    }

    public MentionsSet(MentionsSet other) {
        this();
        addAll(other);
    }

    public final void add(String data) {
        super.a(data, data);
    }

    public final void addAll(MentionsSet other) {
        if (other != this && other != null) {
            Collection<String> vals = other.c().values();
            ArrayList<String> items = new ArrayList<String>(vals);
            // Items are added from the last value of other's c() back to the first; passing this
            // set or null adds nothing.
            int i = items.size() - 1;
            while (i >= 0) {
                String s = items.get(i);
                super.a(s, s);

                --i;
            }
        }
    }
}
