/*
 * Steps of the social login state machine in LoginSocialDialog, in the order the flow goes
 * through them. The order matters: a dialog restored in a state before MAIN_LOGIN has started no
 * asynchronous step yet and begins with a fresh operation. WILL_* states start a step, the state
 * after each waits for its result, and the last five end the flow.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

public enum LoginSocialDialog$State
{
 INITIAL,
 LOGIN_TW,
 VERIFY_CURRENT_USER,
 WILL_DO_MAIN_LOGIN,
 WILL_ADD_CONNECTION,
 MAIN_LOGIN,
 ADD_CONNECTION,
 WILL_MAKE_TW_USER_FOR_GIGYA,
 MAKE_TW_USER_FOR_GIGYA,
 WILL_CHECK_ADFREE,
 CHECK_ADFREE,
 WILL_CREATE_SCREEN_NAME,
 WAIT_SCREEN_NAME,
 WILL_GET_SOCIAL_UUID,
 WAIT_SOCIAL_UUID,
 WILL_LOGIN_SCREEN_NAME,
 LOGIN_SCREEN_NAME,
 WILL_ASK_ABOUT_MERGE_ACCOUNTS,
 ASK_ABOUT_MERGE_ACCOUNTS,
 WILL_MERGE_ACCOUNTS,
 MERGE_ACCOUNTS,
 WILL_SET_UID_TO_GIGYA,
 SET_UID_TO_GIGYA,
 SUCCEEDED,
 FAILED,
 FAILED_GIGYA,
 FAILED_TW,
 FAILED_MERGING_USERS
}
