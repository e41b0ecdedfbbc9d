package com.pelvazo.common.slotradio;

/** Callback for when slot rescue has made progress */
public interface SlotRescueProgressListener {
    /**
     * Invoked when the progress of slot rescue has changed.
     * @param progress current progress
     */
    public void onProgressChanged(int progress);
}
