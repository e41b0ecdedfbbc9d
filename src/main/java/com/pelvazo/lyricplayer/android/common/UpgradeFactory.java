/*
 * Upgrade hook whose upgrade step does nothing and reports success, and which offers no dialog.
 * Its handler reacts to either message by cancelling the dialog and ending the process; for the
 * uninstall message it first opens the uninstall screen for the package.
 */
package com.pelvazo.lyricplayer.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

/**
 * Handles the upgrade process.
 *
 */
public final class UpgradeFactory extends AbsUpgradeFactory
{
	/**
	 * User has selected to uninstall and upgrade process should be aborted.
	 */
	private final static int MESSAGE_UNINSTALL = 0;

	/**
	 * User has selected to cancel upgrade; the app exits.
	 */
	private final static int MESSAGE_CANCEL = 1;


	/**
	 * Created in init, so it is null until init runs.
	 */
	private Handler mHandler = null;
	private AlertDialog mDialog = null;

	@Override
	public void init(Activity activity)
	{
		super.init(activity);
		// The Handler binds to the looper of the thread that calls init.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case MESSAGE_UNINSTALL:

						// Builds the platform uninstall request for this fixed package. The
						// new-task flag lets the request start outside the current task.
						Uri packageURI = Uri.parse("package:com.pelvazo.lyricplayer.android");
						Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
						uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivity().startActivity(uninstallIntent);

						mDialog.cancel();
						// System.exit ends the whole process right after the uninstall screen is
						// requested.
						System.exit(0);
						break;


					case MESSAGE_CANCEL:

						mDialog.cancel();
						System.exit(0);
						break;

				}
			}
		};
	}

	/**
	 * Does nothing; always reports success.
	 */
	@Override
	public boolean performUpgrade()
	{ 
		return true; 
	}

	@Override
	public Dialog getUpgradeDialog()
	{
		// Always returns null; this factory supplies no dialog.
		return null;		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void endUpgrade()
	{
	}
}
