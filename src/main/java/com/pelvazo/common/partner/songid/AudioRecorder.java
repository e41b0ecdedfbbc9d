/*
 * Contract for a recorder that takes an output file name, is started and stopped, and reports
 * whether it is recording and a recommended length.
 */
package com.pelvazo.common.partner.songid;

import java.io.IOException;

public interface AudioRecorder {
    public boolean isRecording();
    public void setFileName(String name) throws IOException;
    public void start() throws IllegalStateException;
    public void stop() throws IllegalStateException;
    public long getRecommendedLength();
}
