// Stand-in for a Play-services internal (com.google.android.gms.internal, not served as a jar):
// the result object of a service callback; its one user (internal/ao) reads none of it.
package com.google.android.gms.internal;

public final class bs {
}
