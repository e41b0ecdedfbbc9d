/*
 * Chooses the login layout and the analytics screen: dialog or embedded.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

enum LoginStyle {
	WelcomeLogin,
	ContentLogin
}
