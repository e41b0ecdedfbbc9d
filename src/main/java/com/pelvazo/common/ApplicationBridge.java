/*
 * Holds one process-wide Application reference; getInstance returns null until setApplication has
 * been called.
 */
package com.pelvazo.common;

import android.app.Application;

public class ApplicationBridge {
	private static Application instance;

	public static void setApplication(Application app) {
		instance = app;
	}

	public static Application getInstance() {
		return instance;
	}
}
