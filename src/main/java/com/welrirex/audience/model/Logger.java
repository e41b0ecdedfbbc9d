/*
 * Thin wrappers over android.util.Log that pass on a tag, a message and an optional Throwable only
 * when Constants.debug is true. With the flag set to false, every call returns without logging.
 */
package com.welrirex.audience.model;

import android.util.Log;

public class Logger {
	
	
	public static void debug(String tag, String msg){
		if(Constants.debug){
			Log.d(tag, msg);
		}
	}
	
	public static void info(String tag, String msg){
		if(Constants.debug){
			Log.i(tag, msg);
		}
	}
	
	public static void warn(String tag, String msg){
		if(Constants.debug){
			Log.w(tag, msg);
		}
	}
	
	public static void warn(String tag, String msg, Throwable e){
		if(Constants.debug){
			Log.w(tag, msg, e);
		}
	}
	
	public static void error(String tag, String msg){
		if(Constants.debug){
			Log.e(tag, msg);
		}
	}
	
	public static void error(String tag, String msg, Throwable e){
		if(Constants.debug){
			Log.e(tag, msg, e);
		}
	}

}
