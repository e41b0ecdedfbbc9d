/*
 * Stops the owning crash-report service when any message arrives, ignoring its contents;
 * CrashReportSender posts an empty message after every upload attempt, success or failure.
 */
package com.pelvazo.common.service;

import android.os.Handler;
import android.os.Message;

import com.pelvazo.common.Log;

/**
 * A Handler that terminates {@link AbsCrashReportService} when it receives a message.
 */
final class CrashReportHandler extends Handler {

    final AbsCrashReportService service;

    CrashReportHandler(AbsCrashReportService service) {
        super();
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.infoTagged("PelvaZo", "CrashReportService stopSelf() called");
        service.stopSelf();
    }
}
