/*
 * Results recorded on the operation for onOperationEvent, with NONE meaning none pending.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

public enum LoginSocialDialog$OperationState$Event
{
 NONE,
 GIGYA_ERROR,
 GIGYA_LOGIN,
 GIGYA_LOGOUT,
 GIGYA_SET_UID,
 RUNNABLE,
 ADFREE_CHECKED,
 GIGYA_GET_STATUS,
 GET_UUID,
 MERGING_USERS_COMPLETED
}
