/*
 * The names the screens use to hook a click listener onto a view; ViewUtil does the work.
 */
package com.pelvazo.common.view;

import android.view.View;

public final class ViewUtils {

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        ViewUtil.setOnClickListener(view, listener);
    }

    public static void setClickListener(View view, View.OnClickListener listener) {
        ViewUtil.setOnClickListener(view, listener);
    }

    public static void setOnClick(View view, View.OnClickListener listener) {
        ViewUtil.setOnClickListener(view, listener);
    }
}
