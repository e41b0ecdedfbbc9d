// Stand-in for the Gigya socialize SDK (com.gigya.socialize.android.auth; no registry serves this
// API). The own copy of the SDK only holds and passes this type, so it has no members.
package com.gigya.socialize.android.auth;

public interface WebViewSession {
}
