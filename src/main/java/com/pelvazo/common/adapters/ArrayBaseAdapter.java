/*
 * A list adapter over a fixed array of items; subclasses make the rows (getView).
 */
package com.pelvazo.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

public abstract class ArrayBaseAdapter<T> extends ArrayAdapter<T> {
    public ArrayBaseAdapter(Context context, T[] items) {
        super(context, 0, items);
    }

    protected final LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getContext());
    }
}
