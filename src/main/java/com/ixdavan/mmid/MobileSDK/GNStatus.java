package com.ixdavan.mmid.MobileSDK;

/// <summary>
/// This status object is used to indicate process state change and percent done values.
/// </summary>
public class GNStatus
{
    private GNStatusEnum status;
    private String message;
    private int percentDone;

    /**
     * All values are stored as given. percentDone is not range-checked and message may be null.
     */
    GNStatus(GNStatusEnum aStatus, String aMessage, int aPercentDone)
    {
        this.status = aStatus;
        this.message = aMessage;
        this.percentDone = aPercentDone;
    }

    /// <summary>
    /// A GNStatusEnum value indicating the type of status event.
    /// </summary>
    public GNStatusEnum getStatus() { return status; }

    /// <summary>
    /// Human-readable description of this event.
    /// </summary>
    public String getMessage() { return message; }

    /// <summary>
    /// Percent completed.
    /// </summary>
    public int getPercentDone() { return percentDone; }
}
