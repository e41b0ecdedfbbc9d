package com.pelvazo.common.model;

import android.content.Context;

import com.pelvazo.common.oauth.PelvaZoXAuthConsumer;

/**
 * Account credentials and verification state for the current user.
 */
public class PelvaZoUser 
{
    /***************************************************************************
     * User Status Constants
     **************************************************************************/
    public static final int    STATUS_VERIFIED = 1;
    public static final int    STATUS_MISSING_CREDENTIALS = 2;
    public static final int    STATUS_INVALID_CREDENTIALS = 3;
    public static final int    STATUS_VERIFYING = 4;
    public static final int    STATUS_COMMUNICATIONS_ERROR = 5;
    
    /***************************************************************************
     * Constants
     **************************************************************************/
    public static final String ANONUMOUS_HANDLE = "PelvaZoUser";
    
    /***************************************************************************
     * Members
     **************************************************************************/
	private String  mEmail;             // the email address associated with this account
	private String  mPassword;          // the password associated with this account
	private boolean mIsVerified;        // indicates whether the email and password have been verified
	private String  mTemporaryId;       // temporary id if this user is not authenticated
	private int     mVerificationStatus; // the status of this user
	private String  mUuid;               // uuid of this user
	private PelvaZoXAuthConsumer mConsumer; // signs this user's API requests, when one was given
	
    /***************************************************************************
     * PelvaZoUser Interface
     **************************************************************************/
	public String getEmail() 
	{
		return mEmail;
	}
	
	public void setEmail(String email) 
	{
		mEmail = email;
	}
	
	public String getPassword() 
	{
		return mPassword;
	}

	public void setPassword(String password) 
	{
		mPassword = password;
	}

	public boolean isVerified() 
	{
		return mIsVerified;
	}
	
	public void setVerified(boolean isVerified) 
	{
		mIsVerified = isVerified;
	}
	
    /**
     * Temporary identifier that is 'attached' to this user.  This is used as to
     *  replace a real user identifier (name, email, uuid, etc) until it is provided.
     */
    public String getTemporaryId()
    {
    	return mTemporaryId;
    }
    
    /**
     * Set the temporary identifier that is 'attached' to this user.  This is used as to
     *  replace a real user identifier (name, email, uuid, etc) until it is provided.
     */
    public void setTemporaryId(String temporaryId)
    {
    	mTemporaryId = temporaryId;
    }
    
    public int getVerificationStatus()
    {
        return mVerificationStatus;
    }
    
    public void setVerificationStatus(int status)
    {
        mVerificationStatus = status;
    }
    
    public String getUuid()
    {
        return mUuid;
    }
    
    public void setUuid(String uuid)
    {
        mUuid = uuid;
    }
    
    /**
     * Shallow field-by-field copy; the String fields are shared, which is harmless since they
     * cannot change. The class does not implement Cloneable.
     */
    @Override
    public Object clone() 
    {
    	PelvaZoUser user = new PelvaZoUser();
    	user.mEmail = mEmail;
    	user.mPassword = mPassword;
    	user.mIsVerified = mIsVerified;
        
    	user.mTemporaryId = mTemporaryId;
    	user.mVerificationStatus = mVerificationStatus;
    	user.mUuid = mUuid;
    	user.mConsumer = mConsumer;
    	
        return user;
    }
    
    @Override
    public String toString()
    {
        // The password is masked so the result can be logged.
        return "\r\n" +
               "\tEmail: " + mEmail + "\r\n" +
               "\tPassword: xxxxxxxxxxxx" + "\r\n" +
               "\tIs Verified: " + mIsVerified + "\r\n" +
               "\tTemporary Id: " + mTemporaryId + "\r\n" +
               "\tVerification Status: " + mVerificationStatus + "\r\n" +
               "\tUUID: " + mUuid;
    }
    
    /***************************************************************************
     * Factory Interface
     **************************************************************************/
    public interface Factory
    {
        /**
         * Returns the user for the given context.
         */
        public PelvaZoUser getAuthenticatedUser(final Context context);
    }


    /** The consumer that signs this user's API requests, or null: requests then go unsigned. */
    public PelvaZoXAuthConsumer getConsumer()
    {
        return mConsumer;
    }

    public void setConsumer(PelvaZoXAuthConsumer consumer)
    {
        mConsumer = consumer;
    }
}
