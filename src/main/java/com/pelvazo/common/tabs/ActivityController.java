/*
 * Navigation contract for a host that swaps child screens by tag. It covers forward switches with
 * an optional bundle, back navigation, and retrieval of the extras and saved state for the showing
 * screen. HostActivity implements it and hands each of these out only once.
 */
package com.pelvazo.common.tabs;

import android.os.Bundle;
import android.view.KeyEvent;

public interface ActivityController {

	public abstract void goBack();

	public abstract boolean onKeyDown(int keyCode, KeyEvent event);

	public abstract Bundle getExtras(String tag);

	public abstract Bundle getMostRecentState(String tag);

	public abstract void setCurActivity(String tag);

	public abstract void setCurActivity(String tag, Bundle b, boolean goingBack, boolean finishOnLeave, boolean singleInstance);

	public abstract void setCurActivity(String tag, Bundle b, boolean goingBack, boolean finishOnLeave);

	public abstract void setCurActivityNoAnimation(String tag, Bundle b,
			boolean goingBack);

	public abstract void setCurActivity(String tag, Bundle b,
			boolean goingBack);

	public abstract boolean appSearch();

}
