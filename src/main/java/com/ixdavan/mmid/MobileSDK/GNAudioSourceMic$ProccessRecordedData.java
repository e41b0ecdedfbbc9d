/*
 * Runs the read loop on a background thread. It forwards every read to the owner's processData
 * until isRecording clears, then stops, releases and nulls the recorder.
 */
package com.ixdavan.mmid.MobileSDK;

import android.media.AudioRecord;
import android.os.AsyncTask;

class GNAudioSourceMic$ProccessRecordedData extends AsyncTask<Void, Void, Void> {
    final GNAudioSourceMic audioSourceMic;

    GNAudioSourceMic$ProccessRecordedData(GNAudioSourceMic audioSourceMic) {
        this.audioSourceMic = audioSourceMic;
    }

    protected Void doInBackground(Void... arg0) {
        try {
            // A recorder that is not initialized goes to the catch, which reports a null buffer
            // with the error flag.
            if (this.audioSourceMic.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new Exception("An error occurred while recording from the microphone. The audio record state returned uninitialized");
            } else {

                int duration = 0;
                // The same array is reused for every read, so the delegate sees each buffer
                // overwritten by the next read.
                byte[] audioData = new byte[audioSourceMic.bufferSize];
                audioSourceMic.audioRecord.startRecording();

                // pass mic data to the delegate until recording is stopped
                while (audioSourceMic.isRecording) {
                    int numberOfShort = audioSourceMic.audioRecord.read(audioData, 0, audioSourceMic.bufferSize);
                    // Zero or negative results count as empty reads. Once they add up to 500 ms,
                    // each further empty read reports an error, until a successful read resets
                    // duration.
                    if (numberOfShort <= 0) {
                        duration += audioSourceMic.sleepTime;
                        Thread.sleep(audioSourceMic.sleepTime);
                        if (duration >= audioSourceMic.emptyBufferTimeoutInterval) {
                            audioSourceMic.processData(audioData, audioSourceMic.READ_ERROR);
                        }
                        continue;
                    } else {
                        duration = 0;
                    }

                    // The delegate receives the whole array, not the number of bytes read.
                    audioSourceMic.processData(audioData, !audioSourceMic.READ_ERROR);
                }

                if (audioSourceMic.audioRecord != null) {
                    audioSourceMic.audioRecord.stop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            audioSourceMic.processData(null, audioSourceMic.READ_ERROR);
        } finally {
            // Runs on both success and failure, so startRecording always initializes a new
            // recorder afterwards.
            if (audioSourceMic.audioRecord != null) {
                audioSourceMic.audioRecord.release();
                audioSourceMic.audioRecord = null;
            }
        }

        return null;
    }

}
