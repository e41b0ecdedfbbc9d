/*
 * Immutable generic pair whose equality and hash are built from both members, so it can serve as a
 * map key or set element.
 */
package com.pelvazo.lyricplayer.android.tageditor.common;

public class DaPair<F, S> {
    public final F first;
    public final S second;
    
    public DaPair(F first, S second) {
        this.first = first;
        this.second = second;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DaPair)) {
            return false;
        }
        try {
            DaPair<F, S> other = (DaPair<F, S>) o;
            return
                this.first.equals(other.first) &&
                this.second.equals(other.second);
        } catch (ClassCastException e) {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;
        // The hash starts at 17 and mixes in each member with multiplier 31, so swapping first and
        // second usually changes the result; equal pairs give equal hashes because equals compares
        // the same two members.
        result = prime * result + first.hashCode();
        return prime * result + second.hashCode();
    }
    
    public static <A, B> DaPair<A, B> create(A a, B b) {
        return new DaPair<A, B>(a, b);
    }
}
