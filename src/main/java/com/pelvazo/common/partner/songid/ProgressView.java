/*
 * Contract for a progress display that takes a start time and a text label.
 */
package com.pelvazo.common.partner.songid;

public interface ProgressView {
    void setStartTime(long time);
    void setTextLabel(String text);
}
