package com.pelvazo.common.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * This is a static helper class to get an executor service.
 */
public class ExecutorServiceFactory {
	/**
	 * One shared pool of 50 core threads for the whole process, never shut down here; callers must
	 * not shut it down.
	 */
	private  static final ExecutorService executor=new ScheduledThreadPoolExecutor(50);
	
	public static ExecutorService getService(){
		return executor;
	}
	

}
