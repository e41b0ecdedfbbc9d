/*
 * Abstract credential record whose integer status drives the derived checks: statuses 1 and 6
 * count as verified, 8 as temporary, and either makes the user authenticated. Subclasses supply
 * storage for ids, email and status.
 */
package com.pelvazo.common.twapi;

public abstract class UserCredentials extends PelvaZoUser {

	public final boolean isAuthenticated() {
		return isVerified() || isTemporary();
	}
	
	public final String getDisplayId() {
		// Status 8 selects the temporary id and any other status the permanent id, even if a
		// temporary id is set.
		return this.isTemporary() ? getTemporaryId() : getPermanentId();
	}

	public final boolean isVerified() {
		switch(getStatus()) {
			case STATUS_VERIFIED:
			case STATUS_NEEDS_INFO:
			return true;
			default:
			return false;
		}
	}
	
	// status 8 means the temporary id is in use
	public final boolean isTemporary() {
		return STATUS_TEMP == getStatus();		
	}

	public String toString() {
		String output = "\r\n";
		output += "\tEmail: " + getEmail() +"\r\n";
		// The password is never printed; a fixed mask stands in.
		output += "\tPassword: " + "xxxxxxxxxxxx" +"\r\n";
		output += "\tTemporary Id: " + getTemporaryId() +"\r\n";
		output += "\tVerification Status: " + getStatus() +"\r\n";
		output += "\tUUID: " + getDisplayId();

		return output;
	}

	protected abstract void setCredentials(String uuid, String email,
		String password, String uuidTemporary, String tag, String authKey,
		String authSecret, String username, boolean directAccessMode,
		int authMethod) ;
	public abstract void setTemporaryId(String tmp) ;

	public abstract String getEmail() ;

	public abstract int getStatus() ;

	public abstract String getTemporaryId() ;

	public abstract void setVerificationStatus(int authMethod) ;
	protected abstract void clearCredentials();
	protected abstract String getPermanentId();

	// PelvaZoUser's names for the same record, so a session can hand these credentials to
	// PelvaZoProtocol.
	@Override
	protected String getUuidStored() {
		return getPermanentId();
	}

	@Override
	public int getVerificationStatus() {
		return getStatus();
	}

	@Override
	protected void setFromServer(String newUuid, String newPass, String newLogin, String newTempId,
			String newFirstname, String newLastname, String newGender, String newBirthday, boolean newShare, int newStatus) {
		setCredentials(newUuid, newPass, newLogin, newTempId, newFirstname, newLastname, newGender, newBirthday, newShare, newStatus);
	}

	@Override
	protected void logout() {
		clearCredentials();
	}
}
