/*
 * Captures microphone PCM audio on a background AsyncTask and passes each filled buffer to a
 * GNAudioSourceDelegate. The constructor turns a GNAudioConfig into AudioRecord settings and a
 * minimum buffer size. startRecording creates the recorder if needed and launches the read loop.
 * stopRecording only clears the volatile isRecording flag; the loop then exits, and the task
 * itself stops and releases the recorder. Callbacks arrive on the background thread and only while
 * isRecording is true.
 */
package com.ixdavan.mmid.MobileSDK;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

/**
 * Ixdavan Internal Use Only - This is used internally by the Ixdavan SDK
 */

public class GNAudioSourceMic 
{

	GNAudioSourceDelegate audioSourceMicDelegate;

	AudioRecord audioRecord = null;
	int bufferSize = 0;
	int audioChannelConfig;
	int audioFormat;
	int audioSampleRate;
    /**
     * Volatile so that a stopRecording call from another thread is seen by the background read
     * loop.
     */
    volatile boolean isRecording = false;
    ProccessRecordedData recordingTask = null;
    /**
     * Both values are in milliseconds: each empty read sleeps for 2 ms, and after 500 ms of
     * consecutive empty reads the delegate is told the input is silent.
     */
    final int sleepTime = 2;
    final int emptyBufferTimeoutInterval = 500; //1/2 seconds
    final boolean READ_ERROR = true;

    public GNAudioSourceMic(GNAudioConfig audioConfig, GNAudioSourceDelegate audioSourceMicDelegate) {

    	this.audioSourceMicDelegate = audioSourceMicDelegate;
    	
    	// A channel count of 1 maps to mono and 2 to stereo; any other count falls back to the
    	// platform default input channel.
    	switch (audioConfig.getNumChannels())
		{
		case 1:
			this.audioChannelConfig = AudioFormat.CHANNEL_IN_MONO;
			break;
		case 2:
			this.audioChannelConfig = AudioFormat.CHANNEL_IN_STEREO;
			break;
		default:
			this.audioChannelConfig = AudioFormat.CHANNEL_IN_DEFAULT;
		}
		
		// One byte per sample selects 8-bit PCM; every other value becomes 16-bit PCM.
		switch (audioConfig.getBytesPerSample())
		{
		case 1:
			this.audioFormat = AudioFormat.ENCODING_PCM_8BIT;
			break;
		default:
			this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		}
		
		this.audioSampleRate = audioConfig.getSampleRate();
		// getMinBufferSize returns a negative error code for unsupported settings. init checks for
		// that case before creating a recorder.
		this.bufferSize = AudioRecord.getMinBufferSize(audioConfig.getSampleRate(), this.audioChannelConfig, this.audioFormat);
    }

    private boolean init() throws Exception
    {

		if (this.bufferSize <= 0)
			throw new Exception("Calculated buffer size value is invalid. Check Audio format.");

		// The recorder's internal buffer is five times the minimum size, while each read takes one
		// minimum-size chunk. This leaves slack if the delegate is slow.
		this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, this.audioSampleRate, this.audioChannelConfig, this.audioFormat, this.bufferSize * 5);
		// A recorder that fails to initialize is released straight away, so a later startRecording
		// retries from scratch.
		if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
			this.audioRecord.release();
			this.audioRecord = null;
			throw new Exception("An error occurred while initializing microphone. Check that audio input resource is available");
		}

		return true;
    }

	//StartRecording
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
    public void startRecording() throws Exception {

		// A previous task that has been told to stop may still hold the recorder. get() blocks
		// until its finally block has released it and set audioRecord to null.
		if (this.recordingTask != null && !this.isRecording)
		{
			// Wait for the previous task to finish its last read and release the recorder.
			this.recordingTask.get();
			this.recordingTask = null;
		}
		// A null recorder means this is the first start, or the previous task released it, so a
		// new one is created.
		if (this.audioRecord == null)
		{
		    this.isRecording = false;
			boolean initialized;
			try
			{
				initialized = this.init();
			}
			catch (Exception e)
			{
				Log.e("IxdavanMusicID", e.toString());
				throw e;
			}
			
			if (initialized == false)
				return;
		}

		
		// A second start while the loop is running is only logged; no second task is launched.
		if (this.isRecording == true)
		{
			Log.i("GnAudioSourceMic", "Recording already started.");
		}
		else
		{
            this.isRecording = true;
            ProccessRecordedData task = new ProccessRecordedData();
            this.recordingTask = task;
		    
	        // From Honeycomb on, plain execute() runs tasks one at a time on a shared serial
	        // queue. The thread-pool executor keeps this long-running loop from blocking other
	        // AsyncTasks.
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                task.execute();
            else                        
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);         	    
	    }
    }
	
    private class ProccessRecordedData extends AsyncTask<Void,Void,Void>
    {
        @Override
	    protected Void doInBackground(Void... params)
	    {
			try
	    	{
	    		if (audioRecord.getState() != android.media.AudioRecord.STATE_INITIALIZED)
	    			throw new Exception("An error occurred while recording from the microphone. The audio record state returned uninitialized");
	    		
	    		// One array is reused for every read, so the delegate must copy the bytes if it
	    		// keeps them after the callback returns.
	    		byte[] tmpBuffer = new byte[bufferSize];
	    		int bytesRead = 0;
	    		int elapsedTime = 0;

	    		audioRecord.startRecording();

	    		while (isRecording)
	    		{
	    			bytesRead = audioRecord.read(tmpBuffer, 0, bufferSize);

	    			// Only sleep time is added to elapsedTime. For example, 250 consecutive empty
	    			// reads at 2 ms each reach 500 ms. After that, each further empty read sends a
	    			// silence callback until data arrives again.
	    			if (bytesRead <= 0)
	    			{
	    				elapsedTime += sleepTime;
						Thread.sleep(sleepTime);
						
						//Send callback empty buffer
						if (elapsedTime >= emptyBufferTimeoutInterval){
							processData(tmpBuffer,true);
						}
	    			}
	    			else
	    			{
	    				processData(tmpBuffer,false);
	    				// Any successful read resets the silence timer.
	    				elapsedTime = 0;
	    			}

	            } // while isRecording

	    		// The finally block below still releases and clears the recorder on both normal
	    		// exit and error, which lets a later start create a fresh one.
	    		if (audioRecord != null)
	    			audioRecord.stop();

	    	} 
	    	catch (Exception ex)
	    	{
	    		ex.printStackTrace();
	    		// A null buffer flagged as silent tells the delegate the recording failed. It is
	    		// delivered only if recording has not been stopped already.
	    		processData(null, true);
	    	} 
	    	finally 
	    	{
	    		if (audioRecord != null)
	    		{
	    			audioRecord.release();
	    			audioRecord = null;
	    		}
	    	}
 
	    	return null;
	    } // Background

	} //task

    private void processData(byte[] data, boolean readError)
    {
       // Once stopRecording clears the flag, no further buffers reach the delegate, even from an
       // iteration already in progress.
       if (isRecording)
    	   audioSourceMicDelegate.audioBufferReady(data ,readError);
    }

    public void stopRecording()
    {
    	// Returns at once without waiting for the task. The next startRecording call waits for the
    	// old task to finish.
    	isRecording = false;
    }

    
}
