/*
 * Adds verification-status codes and derived getters to the user model, on top of abstract storage
 * accessors that subclasses supply. The status decides which id is current: getUuid, hasUuid and
 * isVerified all read getVerificationStatus, so changing the status switches between temporary and
 * stored ids. PelvaZoProtocol sets these statuses and reports them to login listeners.
 */
package com.pelvazo.common.twapi;

import com.pelvazo.common.StringUtils;

public abstract class PelvaZoUser extends com.pelvazo.common.model.PelvaZoUser
{
    /**
     * Status codes are stored through setVerificationStatus and passed unchanged to
     * PelvaZoLoginListener.onUserOtherStatus.
     */
    public static final int STATUS_VERIFIED = 1;
    public static final int STATUS_MISSING_CREDENTIALS = 2;
    public static final int STATUS_INVALID_CREDENTIALS = 3;
    public static final int STATUS_VERIFYING = 4;
    public static final int STATUS_COMMUNICATIONS_ERROR = 5;
    public static final int STATUS_NEEDS_INFO = 6;
    public static final int STATUS_TOO_YOUNG = 7 ;
    public static final int STATUS_TEMP = 8;
    public static final int STATUS_GETTING_TEMP_ID = 9;
    
    public static final String ANONUMOUS_HANDLE = "PelvaZoUser";
    
    //---- Getters ----
    
    public boolean hasUuid()
    {
        // True only for statuses 1, 6 and 8, the ones under which getUuid yields a temporary or
        // stored id.
        return isVerified() || isTemp();
    }

    /**
     * Return the current UUID.
     */
    public String getUuid()
    {
        // With status 8 the temporary id is returned; any other status, even 2 or 3, falls through
        // to the stored uuid.
        return isTemp() ? getTemporaryId() : getUuidStored();
    }

    public boolean isVerified()
    {
        int status = getVerificationStatus();

        // NEEDS_INFO counts as verified, so such a user keeps the stored uuid and still gets a
        // consumer from PelvaZoProtocol.getConsumer.
        return status == PelvaZoUser.STATUS_VERIFIED || status == PelvaZoUser.STATUS_NEEDS_INFO;
    }


    public boolean isTemp()
    {
        return getVerificationStatus() == PelvaZoUser.STATUS_TEMP;
    }

    @Override
    public String toString()
    {
        // The password is masked, and the UUID line follows the same temp-versus-stored rule as
        // getUuid.
        return 
                "\r\n\tEmail: "+getEmail()+
                "\r\n\tPassword: xxxxxxxxxxxx" +                
                "\r\n\tTemporary Id: "+getTemporaryId()+
                "\r\n\tVerification Status: "+getVerificationStatus()+
                "\r\n\tUUID: " + getUuid();
    }

    /**
     * Get the name to refer to the user by, be it the email
     * address they gave us or their temporary handle if they have not entered their email.
     */
    public String getUsername()
    {
        String ret = getEmail();
        // An email that StringUtils.hasChars rejects falls back to the temporary id.
        if (!StringUtils.hasChars(ret))
        {
            ret = getTemporaryId();
        }
        return ret;
    }

    /**
     * Generate the invite url
     */
    public String getInviteUrl()
    {
        String ret = null;
        String uuid = getUuid();
        if (StringUtils.hasChars(uuid))
        {
            // For uuid "abc" the result is the invite base followed by "abc?ref=invite"; otherwise
            // null is returned.
            ret = UrlServiceApi.WEBSITE_INVITE_URL + uuid + "?ref=invite";
        }
        return ret;
    }

    //---- Abstract Getters ----
    
    public abstract String getTemporaryId();
    
    public abstract String getEmail();
    
    protected abstract String getUuidStored();
    
    public abstract int getVerificationStatus();
    
    //---- Abstract Setters ----
    
    public abstract void setVerificationStatus(int status);
    
    public abstract void setTemporaryId(String newUuid);    
    
    protected abstract void setFromServer(String newUuid, String newPass, String newLogin, String newTempId,
        String newFirstname, String newLastname, String newGender, String newBirthday, boolean newShare, int newStatus);

    /**
     * PelvaZoProtocol.logout calls this while holding its user-change lock.
     */
    protected abstract void logout();
}
