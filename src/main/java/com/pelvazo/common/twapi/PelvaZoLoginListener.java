package com.pelvazo.common.twapi;

/**
 * Callback handler for user login events.  Users need to implement the PelvaZoLoginListener and
 * add it to the PelvaZoProtocol.  The events will apply to all users of the PelvaZoProtocol.
 */
public interface PelvaZoLoginListener
{
	/**
	 * Callback when a temp uuid is retrieved by the user handler
	 * 
	 * @param uuidStored
	 *            Uuid of user
	 */
	public void onUserGetUuid(String uuidStored, boolean isReset);

	/**
	 * Callback for when a user is logged out
	 */
	public void onUserLoggedOut();

	/**
	 * Callback for when a new status is set for the user and no other callback is called.
	 * 
	 * @param userStatus
	 *            New status of user - possibly unverified/verifying
	 */
	public void onUserOtherStatus(int userStatus);
}
