/*
 * Declares a model with user name, avatar URL and user uuid strings; it does not extend IBaseInfo,
 * so implementers get only these six accessors.
 */
package com.pelvazo.lyricplayer.android.views.listitems.model;

public interface IUserInfo {

	/**
	 * @return the avatarUrl
	 */
	String getAvatarUrl();

	/**
	 * @param mAvatarUrl the avatarUrl to set
	 */
	void setAvatarUrl(String mAvatarUrl);

	/**
	 * @return the userName
	 */
	String getUserName();

	/**
	 * @param userName the userName to set
	 */
	void setUserName(String userName);

	/**
	 * @return the mUserUuid
	 */
	String getUserUuid();

	/**
	 * @param userUuid the userUuid to set
	 */
	void setUserUuid(String userUuid);
}
