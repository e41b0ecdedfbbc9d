/*
 * Points the web service URLs at another server without changing them in code: when the system
 * property pelvazo.service.url is set at start (for example http://127.0.0.1:8765), every signed
 * service URL keeps its path and query and takes that scheme, host and port instead.
 */
package com.pelvazo.common.twapi;

public final class ServiceHost {

	public static final String PROPERTY = "pelvazo.service.url";

	private ServiceHost() {
	}

	public static String redirect(String url) {
		String base = System.getProperty(PROPERTY);
		if (base == null || base.length() == 0 || url == null) {
			return url;
		}
		int scheme = url.indexOf("://");
		if (scheme < 0) {
			return url;
		}
		int path = url.indexOf('/', scheme + 3);
		String rest = path < 0 ? "/" : url.substring(path);
		return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + rest;
	}
}
