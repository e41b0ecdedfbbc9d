/*
 * Adapts UserCredentials to the app's preference store: every getter and setter reads or writes a
 * PreferenceTools value, so the only state the session holds is the prefs handle. The email is
 * kept encrypted: setCredentials lowercases and encrypts it, and getEmail decrypts it. The
 * superclass drives the protected callbacks (setCredentials, setVerificationStatus,
 * setTemporaryId, clearCredentials), which persist what it sets. The public constructor creates a
 * PreferenceTools from the context and delegates to the private one.
 */
package com.pelvazo.lyricplayer.android.common;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.DesCrypto;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.model.UserProfile;
import com.pelvazo.common.twapi.AvatarSize;
import com.pelvazo.common.twapi.UserCredentials;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

import java.util.Locale;

public final class UserSession2 extends UserCredentials {
    
    private PreferenceTools prefs;
    
    public UserSession2(Context ctx)
    {
    	this(new PreferenceTools(ctx));
    }
    
    private UserSession2(final PreferenceTools prefs)
    {
    	this.prefs = prefs;
    }
    
    public boolean isSsoUser() {
    	return prefs.isUserSSO();
    }
 
    /**
     * allows subclasses to generate this info
     */
    @Override
    protected String getPermanentId(){
    	return prefs.getUserUuid();
    }
    
    @Override
    public String getEmail() {
    	return DesCrypto.decryptString( prefs.getUserEmail() );
    }
    
    /**
     * The signed-in user's uuid, the stored one that sign-in writes (its handle is a separate value).
     */
    public String getUuid() {
    	return prefs.getUserUuid();
    }
    
    /**
     * getSessionKey and getSessionId read the same preference, so they always return equal values.
     */
    public String getSessionKey() {
    	return prefs.getUserBirthday();
    }
    
    public String getSessionId() {
    	return prefs.getUserBirthday();
    }
    
    /**
     * Only the temporary user id is cleared; the saved account fields stay, unlike in
     * clearCredentials.
     */
    public void clearCredentials2() {
    	prefs.resetUserTempUUID();
    }

    /**
	 * call back for the twapi 
	 */
	@Override
	protected void setCredentials(String email, String gender, String yob,
			String auth_level, String first_name, String last_name,
			String nickname, String photo_url, boolean isSsoUser, int verificationStatus) {
		Log.debug("User:setFromserver gender="+gender+" authLevel="+auth_level+" fullName="+first_name+" screenName="+last_name+" uuid="+nickname+" prof="+photo_url+" sso="+isSsoUser+"vs="+verificationStatus);
		
		// emails are stored lowercase and encrypted
		final String encryptedEmail = DesCrypto.encryptString(
				email != null ? email.toLowerCase(Locale.ROOT) : null);
			
		prefs.setUser( 
				encryptedEmail , gender, yob, auth_level, first_name, last_name, 
				nickname, photo_url, isSsoUser, verificationStatus );
	}




	@Override
	public int getStatus() {
		return prefs.getUserVerificationStatus(2);
	}
	
	@Override
	public void setVerificationStatus(int status) {
		prefs.setUserVerificationStatus(status);
	}

	@Override
	public String getTemporaryId() {
		return prefs.getUserTemporaryId();
	}

	@Override
	public void setTemporaryId(String id) {
		prefs.setUserTemporaryId(id);
	}

	@Override
	protected void clearCredentials() {
		// Blanks every account field with empty strings, marks the user as non-SSO with
		// verification status 2, and turns off ad-free.
		prefs.setUser("", "", "", "", "", "", "", "", false, 2);
		prefs.setUserAdFree(false);
	}
    
	@Override
	public String toString() {
		return super.toString()+"\r\n\t IS SSO USER "+prefs.isUserSSO();
	}
	
	/**
	 * returns a generated id from the credentials
	 * @return
	 */
	public UserId getUserId() {
		// Pairs the superclass display id with the stored handle.
		return new UserId(getDisplayId(), prefs.getUserScreenName());
	}

	public UserProfile getUserProfile(com.pelvazo.common.twapi.TwapiSession session) {
		// Asks the given session for the small avatar URL for the display id.
		String profilePic = session.getProfilePicUrl(getDisplayId(), AvatarSize.SMALL);
		return new UserProfile(getDisplayId(), prefs.getUserScreenName(), profilePic);
	}
}
