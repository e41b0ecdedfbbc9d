/*
 * Sends one social-network action per start Intent: either a follow request or a status message
 * about a song. onStart reads the Intent's extras. A KEY_FOLLOW extra sends control to
 * followNetwork. Otherwise a KEY_NETWORK_NAME extra selects processUpdateFacebook for "facebook"
 * or processUpdate for any other name. followNetwork and processUpdate do their network work on
 * new threads, raising mWorkers before starting and lowering it in a finally block, while tryStop
 * stops the service only when the count is zero. All user feedback goes through mHandler to the
 * main thread, and a FlurryAgent session opened in onStart is closed in onDestroy.
 */
package com.pelvazo.lyricplayer.android.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.pelvazo.common.Log;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.model.Song;
import com.pelvazo.facebook.FacebookHelper;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.community.external.SocialNetwork;
import com.pelvazo.lyricplayer.android.preferences.FacebookAuthActivity;
import com.pelvazo.lyricplayer.android.preferences.MainPreferencesBaseActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class SocialStatusUpdater extends Service {
	/**
	 * Intent extra naming the network to follow; when present it wins over every status-update
	 * extra.
	 */
	public static final String KEY_FOLLOW = "key_follow";
	public static final String KEY_STATUS = "key_status";
	public static final String KEY_SONG = "key_song";

	/**
	 * Without this extra onStart sends nothing; the value "facebook" selects the Facebook SDK path
	 * instead of SocialNetwork.setStatus.
	 */
	public static final String KEY_NETWORK_NAME = "key_network_name";

	/**
	 * Built during service construction, so it posts to the main thread's looper; worker threads
	 * and SDK callbacks reach the UI only through it.
	 */
	private final Handler mHandler = new Handler();
	
	/**
	 * Replaced on each update Intent; the threads and listeners use the SocialNetwork passed to
	 * them as a parameter, not this field.
	 */
	private SocialNetwork mNetwork = null; 

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only through start Intents.
		return null;
	}

	/**
	 * Count of in-flight background threads. It is read and changed from the main thread and
	 * worker threads while holding the service's lock.
	 */
	private int mWorkers = 0;

	/**
	 * Called at the end of onStart and when each worker finishes; with a worker still running
	 * onStart's call does nothing, and the last worker to finish stops the service instead.
	 */
	private synchronized void tryStop() {
		if (mWorkers == 0) {
			Log.d("PelvaZo", "SocialStatusUpdater - stopping self");
			stopSelf();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A session is started for every Intent delivered, matched by one end in onDestroy.
		FlurryAgent.getInstance().onStartSession(this.getApplicationContext(), getString(R.string.flurry_api_key));

		Log.d("PelvaZo", "SocialStatusUpdater - started");

		// The system can redeliver a start with a null Intent; there is no work, so the service
		// tries to stop at once.
		if (intent == null) {
			tryStop();
			return;
		}

		String follow = intent.getStringExtra(KEY_FOLLOW);
		// A follow request is handled alone; any status extras on the same Intent are ignored.
		if (follow != null) {
			// -- execute a follow request
			followNetwork(follow);
		} else {
			String message = intent.getStringExtra(KEY_STATUS);
			Song song = intent.getParcelableExtra(KEY_SONG);
			String network_name = intent.getStringExtra(KEY_NETWORK_NAME);
			if (network_name != null) {
				mNetwork = new SocialNetwork(network_name);
				// The Facebook path posts through the SDK's asynchronous listener on the calling
				// thread and leaves mWorkers unchanged.
				if("facebook".equals(network_name)) {
					processUpdateFacebook(song, message, mNetwork);
				}
				else {
					processUpdate(song, message, mNetwork);
				}
			}
		}
		
		// Runs after any worker has raised the count, so it stops the service only when no thread
		// was started.
		tryStop();
	}
	
	private void followNetwork(final String follow) {
		// Raised on the main thread before the thread starts, so the tryStop at the end of onStart
		// already sees the pending work.
		synchronized (this) {
			mWorkers++;
		}

		showToast(R.string.follow_starting);

		// followPelvaZo runs off the main thread because it may block on the network.
		Thread t = new Thread() {

			@Override
			public void run() {
				SocialNetwork net = new SocialNetwork(follow);
				try {
					int res = net.followPelvaZo(getApplicationContext());
					// Every code not listed, including RES_CODE_OK, is shown as follow_ok.
					switch (res) {
					case SocialNetwork.RES_CODE_ERROR_CREDENTIALS:
						showToast(R.string.follow_credentials);
						break;
					case SocialNetwork.RES_CODE_ERROR_COMM:
						showToast(R.string.follow_network_error);
						break;
					case SocialNetwork.RES_CODE_ERROR_ALREADY_FOLLOWING:
						showToast(R.string.follow_already_followed);
						break;
					default:
						showToast(R.string.follow_ok);
						break;
					}
				} catch (CommunicationException e) {
					showToast(R.string.follow_network_error);
				} finally {
					// Always runs, even when followPelvaZo throws an unchecked exception, so the
					// count cannot stay raised.
					synchronized (SocialStatusUpdater.this) {
						mWorkers--;
						tryStop();
					}
				}
			}
		};

		t.start();
	}

	private void processUpdateFacebook(final Song song, final String message, final SocialNetwork network) {
		Toast.makeText(this, R.string.sending_blip, Toast.LENGTH_SHORT).show();
		FacebookHelper facebookHelper = new FacebookHelper();
		// Every failure callback maps to RES_CODE_ERROR_COMM, so the user sees one generic error
		// for IO, URL, file and Facebook errors alike.
		facebookHelper.addRequestListener(new AsyncFacebookRunner.RequestListener() {
			
			public void onComplete(String response) {
				showResults(network, SocialNetwork.RES_CODE_OK);
			}
			
			public void onIOException(IOException e) {
				showResults(network, SocialNetwork.RES_CODE_ERROR_COMM);
			}
			
			public void onFileNotFoundException(FileNotFoundException e) {
				showResults(network, SocialNetwork.RES_CODE_ERROR_COMM);
			}
			
			public void onMalformedURLException(MalformedURLException e) {
				showResults(network, SocialNetwork.RES_CODE_ERROR_COMM);
			}
			
			public void onFacebookError(FacebookError e) {
				showResults(network, SocialNetwork.RES_CODE_ERROR_COMM);
			}
		});
		SharedPreferences sp = MainPreferencesBaseActivity.getSharedPreferences(this);
		// Loads the stored session into the helper; isSessionValid below depends on this running
		// first.
		FacebookAuthActivity.setUpFacebookHelper(facebookHelper, sp);
		
		if(facebookHelper.isSessionValid()) {
			String postfix;
			// -1 and 0 both mean no lyrics group and give the plain footer; otherwise the id is
			// written in base 36, for example 1000 becomes "rs" (27·36 + 28).
			if (-1 != song.lyrics_groupId && 0 != song.lyrics_groupId) {
				postfix = String.format(getString(R.string.blip_songlink_footer), Integer.toString(song.lyrics_groupId, Character.MAX_RADIX));
			} else {
				postfix = getString(R.string.blip_plain_footer);
			}
			// The outcome arrives later through the listener above, not as a return value.
			facebookHelper.postMessage(message + postfix);
		}
		else {
			// A missing or expired session is reported as a communication error, not as a
			// credentials error.
			showResults(network, SocialNetwork.RES_CODE_ERROR_COMM);
		}
	}
	
	private void processUpdate(final Song song, final String message, final SocialNetwork network) {
		synchronized (this) {
			mWorkers++;
		}
		
		Toast.makeText(this, R.string.sending_blip, Toast.LENGTH_SHORT).show();

		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					if(network == null) {
						Log.d("PelvaZo", "SocialStatusUpdater - no networks to update");
						mWorkers--;
						tryStop();
						return;
					}
					
					int result;
					try{
						// The "blip sent" event is logged whenever setStatus returns, whatever
						// code it returns; per-network events are logged only for "facebook" and
						// "twitter".
						result = network.setStatus(getApplicationContext(), song, message);
						FlurryAgent.getInstance().onEvent("blip sent");
						if(network.getNetworkName().equals("facebook")) {
							FlurryAgent.getInstance().onEvent("fb blip success");
						}
						else if(network.getNetworkName().equals("twitter")) {
							FlurryAgent.getInstance().onEvent("twitter blip success");
						}
					} catch (Exception e) {
						// Any exception from setStatus becomes a communication error, so the user
						// still gets a result toast.
						result = SocialNetwork.RES_CODE_ERROR_COMM;
						Log.e("PelvaZo", "Error blipping", e);
						if(network.getNetworkName().equals("facebook")) {
							FlurryAgent.getInstance().onEvent("fb blip fail");
						}
						else if(network.getNetworkName().equals("twitter")) {
							FlurryAgent.getInstance().onEvent("twitter blip fail");
						}
					}

					showResults(network, result);
				} catch (Exception e) {
					Log.e("PelvaZo", "Exception in SocialStatusUpdater", e);
				} finally {
					synchronized (SocialStatusUpdater.this) {
						mWorkers--;
						tryStop();
					}
				}
			}
		};

		t.start();
	}
	
	/**
	 * Toasts must be created on a looper thread, so this posts to mHandler and can be called from
	 * worker threads.
	 */
	private void showToast(final int res) {
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(SocialStatusUpdater.this, res, Toast.LENGTH_LONG).show();
			}
		});
	}

	// result codes: 0 sent, 1 login failed, 2 not authorized, anything else unknown error
	private String getMessage(SocialNetwork net, int res) {
		String s;
		switch (res) {
		case SocialNetwork.RES_CODE_OK:
			s = String.format(getString(R.string.successfully_sent_message), net.getFormattedName());
			break;
		case SocialNetwork.RES_CODE_ERROR_CREDENTIALS:
			s = getString(R.string.error_logging_in_please_check_login_in_settings);
			break;
		case SocialNetwork.RES_CODE_ERROR_NOT_AUTH:
			s = getString(R.string.not_authorized_for_status_updates);
			break;
		default:
			s = getString(R.string.message_not_sent_unknown_error);
			break;
		}

		return s;
	}

	private void showResults(final SocialNetwork net, final int result) {
		// A null network gives no feedback at all.
		if (net == null)
			return;

		mHandler.post(new Runnable() {

			public void run() {
				// Builds a custom toast view inside the posted Runnable, on the main thread: one
				// row holding the network icon and the message text, framed like a system toast.
				final LinearLayout vert = new LinearLayout(SocialStatusUpdater.this);
				vert.setBackgroundResource(android.R.drawable.toast_frame);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				vert.setLayoutParams(lp);
				vert.setOrientation(LinearLayout.VERTICAL);

				LinearLayout.LayoutParams lp_txt = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				// Pixel margin separating the text from the icon.
				lp_txt.setMargins(10, 0, 0, 0);

				// Copies lp's wrap-content size, then adds 5-pixel top and bottom margins around
				// the row.
				LinearLayout.LayoutParams lp_ll = new LinearLayout.LayoutParams(
						(ViewGroup.MarginLayoutParams) lp);
				lp_ll.setMargins(0, 5, 0, 5);

				LinearLayout row = new LinearLayout(SocialStatusUpdater.this);
				ImageView icon = new ImageView(SocialStatusUpdater.this);
				TextView msg = new TextView(SocialStatusUpdater.this);

				row.setOrientation(LinearLayout.HORIZONTAL);

				icon.setImageBitmap(net.getIconBitmap(SocialStatusUpdater.this));
				msg.setText(getMessage(net, result));
				msg.setTextColor(Color.WHITE);
				msg.setGravity(Gravity.CENTER_VERTICAL);

				row.addView(icon, lp);
				row.addView(msg, lp_txt);

				vert.addView(row, lp_ll);

				Toast t = new Toast(SocialStatusUpdater.this);
				t.setDuration(Toast.LENGTH_LONG);
				t.setView(vert);
				t.show();
			}
		});
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Ends the session opened in onStart.
		FlurryAgent.getInstance().onEndSession(this.getApplicationContext());
	}

}
