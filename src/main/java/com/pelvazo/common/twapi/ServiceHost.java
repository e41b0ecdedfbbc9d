/*
 * Points the app's web service at another server without editing its URLs: when the system
 * property pelvazo.service.url is set (for example http://127.0.0.1:8765), every URL of the app's
 * own service hosts (the *.example hosts of UrlServiceApi and ApiUrls) keeps its path and query
 * and takes that scheme, host and port instead. The URL holders apply it when they load, signed
 * URLs apply it when they are built, and pointAt applies it again after the property changes.
 */
package com.pelvazo.common.twapi;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public final class ServiceHost {

	public static final String PROPERTY = "pelvazo.service.url";

	/** The URLs the holders' fields were loaded with, so they can be pointed again. */
	private static final Map<Field, String> ORIGINALS = new HashMap<Field, String>();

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
		String host = url.substring(scheme + 3, path < 0 ? url.length() : path);
		if (!host.endsWith(".example")) {
			return url;
		}
		String rest = path < 0 ? "/" : url.substring(path);
		return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + rest;
	}

	/** Points the public static URL fields of the given holders at the current setting. */
	public static synchronized void pointAt(Class<?>... holders) {
		for (Class<?> holder : holders) {
			for (Field field : holder.getFields()) {
				int mod = field.getModifiers();
				if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.getType() != String.class) {
					continue;
				}
				try {
					if (!ORIGINALS.containsKey(field)) {
						ORIGINALS.put(field, (String) field.get(null));
					}
					field.set(null, redirect(ORIGINALS.get(field)));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
