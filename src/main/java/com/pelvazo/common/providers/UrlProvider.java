/*
 * An item that names the URL of its remote image (RemoteImageViewAdapter loads it).
 */
package com.pelvazo.common.providers;

public interface UrlProvider {
    String getUrl();
}
