package com.ixdavan.mmid.MobileSDK;

/**
 * Values used by the GNStatus class.
 * @see com.ixdavan.mmid.MobileSDK.GNStatus
 */
public enum GNStatusEnum
{
    /** Idle state, before listening or after recognition. */
    IDLE,

    /** Listening state. */
    LISTENING,

    /** Fingerprinting state. */
    FINGERPRINTING,

    /** Recognizing state. */
    RECOGNIZING,

    /** Analyzing state. */
    ANALYZING,

    /** Error state. */
    ERROR
}
