/*
 * States of the GCM registration flow, saved by name, so renaming a constant resets a saved state
 * to NOT_INIT.
 */
package com.pelvazo.lyricplayer.android.gcm;

public enum GcmStatus {
    NOT_INIT,
    GETTING_TW_SERVICE_INFO,
    REGISTERING_LOCAL_PUSH,
    WAITING_TO_RETRY_REGISTRATION_LOCAL_PUSH,
    TUNING_TW_SERVICE,
    OK,
    @Deprecated REGISTERING,
    UNREGISTERED, // registration not possible due to lack of UUID
    DEVICE_NOT_SUPPORTED,
    RETRYABLE_ERROR
}
