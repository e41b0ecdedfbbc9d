package com.ixdavan.mmid.MobileSDK;

import android.os.SystemClock;

import java.util.Timer;
import java.util.TimerTask;

/*
 * GNRecognizeStream acts as a fingerprint collection object for mobile
 *
 * The flow of operation is as follows:
 *
 * 1. A GNRecognizeStream needs to be initialized or re-initialized by calling
 * startSession(callback, audioConfig). Only *one* session can be started per
 * object; further calls are ignored until stopSession() is called. The
 * callback function is used to alert application of new recognition results.
 *
 * 2. Once initialized, start calling writeBytes with raw audio data as allowed
 * by the hardware. There is no restriction on how much data is written with
 * each call to writeBytes. The data is copied into a local buffer so the user
 * is responsible for making its own copy of the audio data if necessary. A call
 * to idNow() starts the querying phase. The user just needs to keep calling
 * writeBytes appropriately. The recognition results will be delivered via
 * callback.
 *
 * 3. From the time that idNow() is called, the object will be internally
 * waiting for about 3.5 + 3 seconds of audio data before performing fingerprint
 * queries against GNSDK. During this period, writeBytes can be called to write
 * the audio data needed for fingerprint. All consecutive calls to idNow() are
 * ignored in this state. The user always has the option of cancelling the
 * current operation by calling cancelIdNow(). Any results of a cancelled
 * operation are ignored.
 *
 * 4. Once 3.5 seconds of audio data have been collected, the first recognition
 * query starts. If the query fails or returns no match, audio collection
 * continues until there are 3 extra seconds of audio data, and the second
 * query is performed on the whole block.
 *
 * 5. The user is always responsible to call stopSession() after recognition
 * results return so the internal audio buffer can be cleared and its resources
 * released.
 *
 */

public class GNRecognizeStream {
	RecognizePCMTwoFPTask pcmTwoFPTask;
	RecognizePCMOneFPTask pcmOneFPTask;
	Timer operationTimer;
	GNConfig config;
	GNAudioConfig mACfg;
	GNSearchResultReady gnSearchResultReady;

	/**
	 * isRequesting is set by executeOperation and cleared only in operationCompleteNotification.
	 * The two waiting flags mark which queries have not been launched yet.
	 */
	boolean isSessionStarted;
	boolean isRequesting;
	boolean isWaitingForFirstQuery;
	boolean isWaitingForSecondQuery;
	boolean isFingerprintingStatusDisplayed;

	FpxCallBackWrapper fpxcbw;

	int fullBufferLength;
	int oneFPBufferLength;

	// number of milliseconds until Operation Timeout
	int operationTimeOutInterval = 300000;
	float firstFPSeconds = (float) 3.5;
	/**
	 * 6.5 s is the first 3.5 s block plus 3 further seconds.
	 */
	float twoFPSeconds = (float) 6.5;
	boolean isRecognizingStatusDisplayed = false;

	CircularBuffer cb = null;
	
	GNTransitionDetector transitionDetector;
	int lastTransitionDetected;
	
	/**
	 * Initialize a GNRecognizeStream object. The config is checked for null.
	 * 
	 * @param config GNConfig
	 */
	public GNRecognizeStream(GNConfig config) {
		if (config == null) {
			GNAssert.Assert(false, "GNConfig is null");
		}

		this.config = config;
	}

	public GNAudioConfig getGNAudioConfig() { return mACfg; }
	
	/**
	 * Start a session with the callback and audio configuration specified.
	 * Nothing happens if either of them is null or a session is already started.
	 * 
	 * @param search GNSearchResultReady
	 * @param aConfig
	 */
	public void startSession(GNSearchResultReady search, GNAudioConfig aConfig) {
		if ((aConfig == null) || (search == null)) {
			return;
		}

		// Only the first call sets up a session; later calls return early until stopSession runs.
		synchronized (this) {
			if (!isSessionStarted) {
				isSessionStarted = true;
			} else {
				return;
			}
			isWaitingForSecondQuery = false;
			isWaitingForFirstQuery = false;
			isRequesting = false;

			this.gnSearchResultReady = search;
			this.mACfg = aConfig;

			// With 2 bytes per sample at 44100 Hz, this gives 6.5*2*44100 = 573300 bytes, and the
			// next line gives 3.5*2*44100 = 308700 bytes.
			fullBufferLength = (int) (twoFPSeconds * mACfg.getBytesPerSample() * mACfg.getSampleRate());
			oneFPBufferLength = (int) (firstFPSeconds * mACfg.getBytesPerSample() * mACfg.getSampleRate());

			cb = new CircularBuffer(oneFPBufferLength, fullBufferLength);

			transitionDetector = new GNTransitionDetector(mACfg);
			// Kept in seconds because writeBytes compares it with later transition times in
			// seconds.
			lastTransitionDetected = (int) (SystemClock.elapsedRealtime()/1000);
			
			fpxcbw = new FpxCallBackWrapper(gnSearchResultReady, config);
		}
	}

	/**
	 * Stop a current session. Does nothing if there is no
	 * previously started session or a current session in progress.
	 */
	public void stopSession() {
		synchronized (this) { // stopSession is synced
			if (isSessionStarted) {
				isWaitingForSecondQuery = false;
				isWaitingForFirstQuery = false;
				isRequesting = false;

				isSessionStarted = false;
				gnSearchResultReady = null;

				mACfg = null;


				// Pending tasks are cancelled and isSessionStarted is already false, so any result
				// arriving later is ignored by operationCompleteNotification.
				cb.clearBuffer();

				cb.clearBufferTimerCancel();
				cb = null;

				if (operationTimer != null) {
					operationTimer.cancel();
					operationTimer = null;
				}

				if (pcmOneFPTask != null) {
					GNOperations.cancel(pcmOneFPTask);
					pcmOneFPTask = null;
				}

				if (pcmTwoFPTask != null) {
					GNOperations.cancel(pcmTwoFPTask);
					pcmTwoFPTask = null;
				}

				transitionDetector.release();
				
				fpxcbw = null;
			}
		}
	}

	/**
	 * Cancel the current operation and ignore any results that may arrive soon.
	 * This function does nothing if there are no operations in progress.
	 */
	public void cancelIdNow() {
		// A null result with this object as source is the cancel signal: tasks are cancelled and
		// state is reset, with no callback.
		operationCompleteNotification(null, this);
	}

	/**
	 * Write rawBytes into internal buffer in preparation for an idNow call.
	 * This function does nothing if there is no session started. Errors are
	 * reported as an ERROR status update.
	 * 
	 * @param rawBytes
	 */
	public void writeBytes(byte[] rawBytes) {
		// rawBytes must not be null; an empty array is ignored.
		int length = rawBytes.length;
		if (length <= 0) {
			return;
		}

		synchronized (this) {
			if (isSessionStarted) {
				try {
					cb.insertData(rawBytes);
					// Transitions are only checked while no request is running. A transition more
					// than "transitioninterval" seconds after the last one clears the buffer, so
					// the next idNow uses audio from after the change.
					if (config.getBooleanProperty("usetransition")) {
						if (!isRequesting) {
							int timeAtMoment = 0;
							if (transitionDetector.detectTransition(rawBytes)) {
								timeAtMoment = (int) (SystemClock
										.elapsedRealtime() / 1000);

								if (timeAtMoment - lastTransitionDetected > Integer.parseInt(config.getProperty("transitioninterval"))) {
									lastTransitionDetected = timeAtMoment;
									cb.clearBufferAndResetTimer();
								}
							}
						}
					} // end of if use transition

					// While a request is running, every write re-checks whether the buffer has
					// reached a query threshold.
					if (isRequesting) {
						executeOperation();
					}
				} catch (Exception e) {
					// Any exception is reported to the app as an ERROR status and is not rethrown
					// to the caller of writeBytes.
					fpxcbw.fpxStatusUpdate(GNStatusEnum.ERROR, e.getMessage(), 0);
				}
			}
		}
	}

	/**
	 * Start a media ID operation with the audio buffered so far; following
	 * calls to writeBytes continue it. If the operation is already in
	 * progress, this call will be ignored. If recognition results need to be
	 * ignored, call cancelIdNow.
	 */
	public synchronized void idNow() {
		if (isSessionStarted && !isRequesting) {
			// Stops the buffer's own clearing timer and replaces any earlier operation timer.
			// After operationTimeOutInterval the timer ends the operation with error 5000.
			cb.clearBufferTimerCancel();

			if(operationTimer != null) {
				operationTimer.purge();
				operationTimer.cancel();
				operationTimer = null;
			}

			operationTimer = new Timer();
			operationTimer.schedule(new OpTimerOutTask(), operationTimeOutInterval);

			executeOperation();
		}
	}

	private void recognizeFromPCMWithOneFPBlock(byte[] rawBytes) {
		// At most one task of each kind may be in flight; a leftover task here triggers an
		// assertion.
		if (pcmOneFPTask != null) {
			GNAssert.Assert(false, "recognizeFromPCMWithOneFPBlock calling and it's not null");
		}
		pcmOneFPTask = new RecognizePCMOneFPTask();
		pcmOneFPTask.recognizePCMStream(rawBytes);
	}

	private void recognizeFromPCMWithTwoFPBlock(byte[] rawBytes) {
		if (pcmTwoFPTask != null) {
			GNAssert.Assert(false, "recognizeFromPCMWithTwoFPBlock calling and it's not null");
		}
		pcmTwoFPTask = new RecognizePCMTwoFPTask();
		pcmTwoFPTask.recognizePCMStream(rawBytes);
	}

	/**
	 * Ends the current operation or keeps it going after a first-query no-match. It is
	 * synchronized because task callbacks, the timeout timer and cancelIdNow can all call it.
	 */
	private synchronized void operationCompleteNotification(
			GNSearchResult result, Object source) {
		if (isSessionStarted) {
			// must be waiting AND there's actually a result or a cancel
			if (isRequesting && ((result != null) || (source == this))) {
				if (source instanceof RecognizePCMTwoFPTask) { // second query
					// done
					if (pcmTwoFPTask != null) {
						pcmTwoFPTask = null;

						// cancel first query in case it's busy
						if (pcmOneFPTask != null) {
							GNOperations.cancel(pcmOneFPTask);
							pcmOneFPTask = null;
						}
					} else {
						GNAssert.Assert(false, "RecognizePCMTwoFPTaks Class should never be null here.");
						return ;
					}
				} else if (source instanceof RecognizePCMOneFPTask) {
					if (pcmOneFPTask != null) {
						pcmOneFPTask = null;
					} else {
						GNAssert.Assert(false, "RecognizePCMOneFPTaks Class should never be null here.");
						return ;
					}

					// a recognition with responses cancels the second query
					if (!result.isAnySearchNoMatchStatus()
							&& !result.isFailure()) {
						if (result.getResponses().length > 0) {
							cb.clearBufferAndResetTimer();

							if (pcmTwoFPTask != null) {
								GNOperations.cancel(pcmTwoFPTask);
								pcmTwoFPTask = null;
							}
						}
					} else {
						// do nothing, delay second identifcation until more
						// audio
						return;
					}
				} else if (source == this || source instanceof OpTimerOutTask) { // means cancel or timeout happened, reset
					// everything
					if (pcmOneFPTask != null) {
						GNOperations.cancel(pcmOneFPTask);
						pcmOneFPTask = null;
					}

					if (pcmTwoFPTask != null) {
						GNOperations.cancel(pcmTwoFPTask);
						pcmTwoFPTask = null;
					}
				}

				// end of the operation reset everything
				if ((result != null)
						&& (result.isFailure() || result
								.isAnySearchNoMatchStatus())) { // reset first
					// block
					cb.clearFirstFpBlockBufferAndResetTimer();
				} else {
					cb.clearBufferAndResetTimer();
				}

				isWaitingForSecondQuery = false;
				isWaitingForFirstQuery = false;
				isRequesting = false;
				isFingerprintingStatusDisplayed = false;
				isRecognizingStatusDisplayed = false;

				if(operationTimer != null) {
					operationTimer.purge();
					operationTimer.cancel();
					operationTimer = null;
				}

				// A cancel has no result, so the app gets no callback for it.
				if (result != null && gnSearchResultReady != null) {
					gnSearchResultReady.GNResultReady(result);
				}
			} // end of requesting with a result or a cancel
		}
	}

	/**
	 * The first call of an operation sets the flags and sends LISTENING once; later calls only
	 * check the buffer length.
	 */
	private synchronized void executeOperation() {
		if (!isRequesting) {
			isRequesting = true;
			isWaitingForSecondQuery = true;
			isWaitingForFirstQuery = true;
			fpxcbw.fpxStatusUpdate(GNStatusEnum.LISTENING, "Listening", 0);
		}

		byte[] rawBytes = cb.getData();

		if(rawBytes == null){
			return;
		}

		int byteLength = rawBytes.length;

		// The full block is checked first, so once 6.5 s is buffered the second query runs on the
		// whole buffer. Both flags are cleared so no further query starts.
		if (byteLength >= fullBufferLength && isWaitingForSecondQuery) { // two fp

			isWaitingForSecondQuery = false;
			isWaitingForFirstQuery = false;

			recognizeFromPCMWithTwoFPBlock(rawBytes);
		} else if (byteLength >= oneFPBufferLength && isWaitingForFirstQuery) { // one fp
			isWaitingForSecondQuery = true;
			isWaitingForFirstQuery = false;

			// copy the most recent one-block part of the buffer
			int subsetStart = byteLength - oneFPBufferLength;
			byte[] rawBytesOneFP = new byte[oneFPBufferLength];
			System.arraycopy(rawBytes, subsetStart, rawBytesOneFP, 0,
					oneFPBufferLength);

			recognizeFromPCMWithOneFPBlock(rawBytesOneFP);
		}
	}

	private class OpTimerOutTask extends TimerTask {
		@Override
		public void run() {
			// The source here is the timer task, so none of the task branches match. The operation
			// still ends, and this timeout result reaches the app.
			GNSearchResult streamTimeout = new GNSearchResult(config);
			// assign error messages to result
			streamTimeout.setErrCode(5000);
			streamTimeout.setErrMessage("Operation Timeout");

			// notify operationCompleteNotification when timeout happens
			GNRecognizeStream.this.operationCompleteNotification(
					streamTimeout, this);
		}
	}

	private class RecognizePCMOneFPTask implements GNSearchResultReady, GNOperationStatusChanged {
		private void recognizePCMStream(byte[] rawBytes) {
			GNSampleBuffer buffer = new GNSampleBuffer(rawBytes,
					mACfg.getNumChannels(), mACfg.getSampleRate());

			// This property lives on the shared config; each task sets it to "1" or "2" just
			// before launching its query.
			config.setProperty("content.musicid.querypreference.minfingerprintblockrequired", "1");
			
			// launch task
			GNOperations.recognizeMIDStreamFromPcm(this, config, buffer);
		}

		/* this function gets called back after the fingerprinting and recognition has completed. */
		@Override
		public void GNResultReady(GNSearchResult result) {
			operationCompleteNotification(result, this);
		}

		/* forwards status updates, fingerprinting and recognizing only once each */
		@Override
		public void GNStatusChanged(GNStatus status) {
			// These display flags are shared by both tasks and reset when an operation ends, so
			// each status is forwarded once per operation.
			if (status.getStatus() == GNStatusEnum.FINGERPRINTING) {
				if (isFingerprintingStatusDisplayed) {
					return;
				}
				isFingerprintingStatusDisplayed = true;
			} else if (status.getStatus() == GNStatusEnum.RECOGNIZING) {
				if (isRecognizingStatusDisplayed) {
					return;
				}
				isRecognizingStatusDisplayed = true;
			}
			fpxcbw.fpxStatusUpdate(status.getStatus(), status.getMessage(), 0);
		}
	}

	private class RecognizePCMTwoFPTask implements GNSearchResultReady, GNOperationStatusChanged {
		public void recognizePCMStream(byte[] rawBytes) {
			GNSampleBuffer buffer = new GNSampleBuffer(rawBytes,
					mACfg.getNumChannels(), mACfg.getSampleRate());

			config.setProperty("content.musicid.querypreference.minfingerprintblockrequired", "2");
			
			GNOperations.recognizeMIDStreamFromPcm(this, config, buffer);
		}

		/* this function gets called back after the fingerprinting and recognition has completed. */
		@Override
		public void GNResultReady(GNSearchResult result) {
			operationCompleteNotification(result, this);
		}

		/* forwards status updates, fingerprinting and recognizing only once each */
		@Override
		public void GNStatusChanged(GNStatus status) {
			if (status.getStatus() == GNStatusEnum.FINGERPRINTING) {
				if (isFingerprintingStatusDisplayed) {
					return;
				}
				isFingerprintingStatusDisplayed = true;
			} else if (status.getStatus() == GNStatusEnum.RECOGNIZING) {
				if (isRecognizingStatusDisplayed) {
					return;
				}
				isRecognizingStatusDisplayed = true;
			}
			fpxcbw.fpxStatusUpdate(status.getStatus(), status.getMessage(), 0);
		}
	}
}
