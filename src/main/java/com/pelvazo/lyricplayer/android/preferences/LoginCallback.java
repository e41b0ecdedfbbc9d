/*
 * Receives the paid-status answer after a successful login and then completes the login.
 * onDataReady stores the Boolean, while onError only logs and leaves it null. onComplete then
 * dismisses the progress dialog and shows the welcome toast. It saves the paid flag only if an
 * answer arrived and logs a session action when a session manager exists. Last, it sends an OK
 * result and closes the login fragment.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenAction;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenController;
import com.pelvazo.lyricplayer.R;

final class LoginCallback implements NetworkDataCallback {
	final UserLoginActivity loginActivity;
	/**
	 * Null means no answer arrived; the paid flag then keeps the false value set before the
	 * lookup.
	 */
	private Boolean loginResult;

	LoginCallback(UserLoginActivity userLoginActivity) {
		this.loginActivity = userLoginActivity;
		loginResult = null;
	}

	@Override
	public final void onDataReady(Object data, String version) {
		Boolean result = (Boolean) data;
		Log.debug("UserLoginActivity::onLoginResult::onDataReady: got: " + result);
		this.loginResult = result;
	}

	@Override
	public final void onError(NetworkDataError error, int errorCode) {
		Log.debug("UserLoginActivity::onLoginResult::onError: neterr=" + error + " code=" + errorCode);
	}

	@Override
	public final void onNotModified() {}

	@Override
	public final void onComplete() {
		if(this.loginActivity.progressDialog != null)
			this.loginActivity.progressDialog.dismiss();

		Toast.makeText(this.loginActivity.getActivity(), R.string.welcome_to_pelvazo, Toast.LENGTH_LONG).show();

		if(this.loginResult != null) {
			this.loginActivity.getPreferenceTools().setUserAdFree(this.loginResult.booleanValue());
		}

		ObveFenController session = ((MainTabbedActivity) this.loginActivity.getActivity()).getSessionManager();

		if(session != null) {
			session.logAction(ObveFenAction.LOGIN_PELVAZO);
		}

		UserLoginActivity.sendOkResult(this.loginActivity);

		this.loginActivity.removeFromPager();
	}
}
