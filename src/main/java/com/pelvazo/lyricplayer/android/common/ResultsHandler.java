/*
 * Lets a worker thread report completion or a communications error by posting an empty message.
 * The matching override then runs on the thread that owns this handler's looper, not on the worker
 * thread.
 */
package com.pelvazo.lyricplayer.android.common;

import android.os.Handler;
import android.os.Message;

/** Handler used to handle results from another thread. */
public class ResultsHandler extends Handler
{
	private static final int MESSAGE_COM_ERROR = 1;	
	private static final int MESSAGE_FINISHED = 2;
	
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		// Any code other than the error code, including an unknown one, is treated as finished.
		if (msg.what == MESSAGE_COM_ERROR)
		{
			onCommunicationsError();
		}
		else
		{
			onFinished();
		}
	}
	
	public void dispatchCommunicationsError()
	{
		sendEmptyMessage(MESSAGE_COM_ERROR);
	}
	
	public void dispatchFinished()
	{
		sendEmptyMessage(MESSAGE_FINISHED);
	}

	/* 
	 * Override this method to handle a communications error.
	 */
	public void onCommunicationsError()
	{
		// do nothing by default
	}
	
	/* 
	 * Override this method to handle completion.
	 */
	public void onFinished()
	{
		// do nothing by default
	}
}
