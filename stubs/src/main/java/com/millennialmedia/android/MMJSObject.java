// Stand-in for the Millennial Media ad SDK (com.millennialmedia.android, not served by any
// registry): the base of the objects its JavaScript bridge calls, holding their context weakly.
package com.millennialmedia.android;

import android.content.Context;

import java.lang.ref.WeakReference;

class MMJSObject {
    WeakReference<Context> contextRef = new WeakReference<Context>(null);
}
