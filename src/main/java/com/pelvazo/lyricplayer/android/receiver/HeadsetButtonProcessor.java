/*
 * Turns media-button broadcasts into HeadsetEvent callbacks for a subclass, and tracks whether a
 * Bluetooth headset is connected so that its buttons can be ignored when the preferences say so.
 * register claims media-button routing for HeadsetButtonReceiver through MediaButtonManager. It
 * also starts one of three Bluetooth checks chosen by SDK level: a hidden service bound through
 * reflection below Honeycomb, a headset profile proxy listener from Honeycomb up to Ice Cream
 * Sandwich, and a direct connection-state query from Ice Cream Sandwich on. handleIntent is then
 * fed each media-button intent. Dedicated media keys map straight to events, and hook-key presses
 * go through a GestureDetector that reports click, double click and long press. unregister
 * releases everything register set up.
 */
package com.pelvazo.lyricplayer.android.receiver;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.audio.MediaButtonManager;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

import java.lang.reflect.Method;

public abstract class HeadsetButtonProcessor {

	/**
	 * Used to bind the hidden service, look up the telephony service and build the receiver
	 * component name.
	 */
	private Context mContext;
	private AudioManager mAudioMgr;
	/**
	 * Set by register and cleared by unregister; handleIntent ignores every intent while it is
	 * false.
	 */
	private boolean mRegistered;
	/**
	 * Receives synthetic MotionEvents built from hook-key events. Single-tap confirmation and long
	 * press fire from the detector's own timers, so those callbacks arrive after handleIntent
	 * returns.
	 */
	private GestureDetector mGestureDetector;
	/**
	 * True from the first ACTION_DOWN of a mapped media key until a non-repeat event arrives, so
	 * held keys fire only once.
	 */
	private boolean mDown;

	/**
	 * Interface object obtained through reflection from the hidden headset service binder. It is
	 * null until onServiceConnected succeeds, and it is cleared again on disconnect or unregister.
	 */
	private Object mBluetoothHeadset1d5r4;
    private boolean mBluetoothHeadset1d5r4ServiceBound;
    private ServiceConnection mBluetoothHeadset1d5r4ServiceListener;
    /**
     * Reflected getState; it is called with the current device when getCurrentHeadset was found,
     * and with no arguments otherwise.
     */
    private Method mBluetoothHeadset1d5r4MethodGetState;
    /**
     * Optional; when it is null, the connection check falls back to argument-less getState.
     */
    private Method mBluetoothHeadset1d5r4MethodGetCurrentHeadset;

    /**
     * Written only by the profile listener callbacks and by unregister.
     */
    private boolean mBluetoothHeadsetConnected;
    /**
     * Held as Object and cast back to BluetoothProfile.ServiceListener in register.
     */
    private Object mBluetoothProfileServiceListener;
    /**
     * Non-null only after the headset profile proxy has connected; unregister closes it and resets
     * it to null.
     */
    private Object mBluetoothHeadsetProxy;
    
	
	/**
	 * NONE means nothing to report. STOP, PLAYPAUSE, NEXT and PREV come from dedicated media keys,
	 * while CLICK, DOUBLE_CLICK and LONG_PRESS come from the hook key through the gesture
	 * detector.
	 */
	public enum HeadsetEvent {
		NONE,
		STOP,
		PLAYPAUSE,
		NEXT,
		PREV,
		CLICK,
		DOUBLE_CLICK,
		LONG_PRESS
	}
	
	/**
	 * Called synchronously from handleIntent for media keys, and later from the gesture listener
	 * for hook-key gestures.
	 */
	abstract protected void onHeadsetEvent(HeadsetEvent e);
	
	/**
	 * Only builds the gesture detector and the Bluetooth listeners; nothing is bound or registered
	 * until register is called.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public HeadsetButtonProcessor(Context context, AudioManager audioMgr) {
		mContext = context;
		mAudioMgr = audioMgr;
		
		GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				Log.v("HeadsetButtonProcessor::HeadsetButtonProcessor::onDoubleTap: headset Double click");
				HeadsetButtonProcessor.this.onHeadsetEvent(HeadsetEvent.DOUBLE_CLICK);
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				Log.v("HeadsetButtonProcessor::HeadsetButtonProcessor::onLongPress: headset long press");
				HeadsetButtonProcessor.this.onHeadsetEvent(HeadsetEvent.LONG_PRESS);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Log.v("HeadsetButtonProcessor::HeadsetButtonProcessor::onSingleTapConfirmed: headset click");
				HeadsetButtonProcessor.this.onHeadsetEvent(HeadsetEvent.CLICK);
				return true;
			}
		};
		
		// GestureDetector created this way needs a Looper on the constructing thread for its
		// timers.
		mGestureDetector = new GestureDetector(mContext, listener);
		
		// Below Honeycomb only: prepares the connection used to reach the hidden headset service.
		if(useBluetoothHeadset1d5r4()) {
	        mBluetoothHeadset1d5r4ServiceListener = new ServiceConnection(){

	            @Override
	            public void onServiceConnected(ComponentName className, IBinder service) {
	                Log.d("HeadsetButtonProcessor::HeadsetButtonProcessor::onServiceConnected[1d5r4]: ");
	                
	                try {
	                    // The hidden interface class is loaded by name; asInterface is then looked
	                    // up on its first declared nested class.
	                    Class<?> cls = Class.forName("android.bluetooth.IBluetoothHeadset");
	                    Method method = AndroidUtils.getDeclaredMethodByName(cls.getDeclaredClasses()[0], "asInterface");
	                    if(method == null) {
	                        Log.d("HeadsetButtonProcessor::HeadsetButtonProcessor::onServiceConnected[1d5r4]: method not found");
	                        return;
	                    }
	                    
	                    // force java reflection read access
	                    method.setAccessible(true);
	                    
	                    // asInterface is static, so it is invoked with a null receiver to wrap the
	                    // binder.
	                    mBluetoothHeadset1d5r4 = method.invoke(null, service);
	                    if(mBluetoothHeadset1d5r4 == null) {
	                        Log.d("HeadsetButtonProcessor::HeadsetButtonProcessor::onServiceConnected[1d5r4]: no interface");
	                        return;
	                    }
	                    
	                    mBluetoothHeadset1d5r4MethodGetState = AndroidUtils.getDeclaredMethodByName(mBluetoothHeadset1d5r4.getClass(), "getState");
	                    if(mBluetoothHeadset1d5r4MethodGetState == null) {
                            Log.d("HeadsetButtonProcessor::HeadsetButtonProcessor::onServiceConnected[1d5r4]: no getState method");
                            return;	                        
	                    }

	                    // A missing getCurrentHeadset is tolerated, unlike a missing getState.
	                    mBluetoothHeadset1d5r4MethodGetCurrentHeadset = AndroidUtils.getDeclaredMethodByName(mBluetoothHeadset1d5r4.getClass(), "getCurrentHeadset");
                        if(mBluetoothHeadset1d5r4MethodGetCurrentHeadset == null) {
                            Log.d("HeadsetButtonProcessor::HeadsetButtonProcessor::onServiceConnected[1d5r4]: no getCurrentHeadset method");
                            // keep going
                        }

	                    Log.d("HeadsetButtonProcessor::HeadsetButtonProcessor::onServiceConnected[1d5r4]: ok");
	                }
	                catch(Exception ex) {
	                    Log.e("HeadsetButtonProcessor::HeadsetButtonProcessor::onServiceConnected[1d5r4]: failed", ex);
	                }
	            }

	            @Override
	            public void onServiceDisconnected(ComponentName name) {
	                Log.d("HeadsetButtonProcessor::HeadsetButtonProcessor::onServiceDisconnected[1d5r4]: ");
	                // Only the interface object is cleared here; the cached Method objects stay
	                // set.
	                mBluetoothHeadset1d5r4 = null;
	            }
	            
	        };
		}
		
		// From Honeycomb up to Ice Cream Sandwich: the connection flag comes from the public
		// headset profile proxy.
		if(useBluetoothProfileListener()) {
		    BluetoothProfile.ServiceListener listener2 = new BluetoothProfile.ServiceListener() {

                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    if(profile == BluetoothProfile.HEADSET) {
                        BluetoothHeadset bt = (BluetoothHeadset)proxy;
                        mBluetoothHeadsetProxy = proxy;
                        // Evaluated once, when the proxy connects: any connected device counts as
                        // a connected headset.
                        mBluetoothHeadsetConnected = bt.getConnectedDevices().size() > 0;
                    }
                    Log.d("HeadsetButtonProcessor::HeadsetButtonProcessor::onServiceConnected[bpl]: p=" + profile + " bth=" + mBluetoothHeadsetConnected);
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    if(profile == BluetoothProfile.HEADSET) {
                        mBluetoothHeadsetConnected = false;	                    
                    }
                    Log.d("HeadsetButtonProcessor::HeadsetButtonProcessor::onServiceDisconnected[bpl]: p=" + profile + " bth=" + mBluetoothHeadsetConnected);
                }
		        
		    };
		    
		    mBluetoothProfileServiceListener = listener2;
		}
	}
	
	/**
	 * The same component is passed on both register and unregister, so the two calls refer to the
	 * same registration.
	 */
	public ComponentName getReceiverComponentName() {
		return new ComponentName(mContext, HeadsetButtonReceiver.class);
	}

	public boolean isRegistered() {
		return mRegistered;
	}
	
	/**
	 * Acts only on a change of state, so repeated calls with the same value do nothing.
	 */
	public void setRegistered(boolean value) {
		if(value != mRegistered) {
			if(value) {
				register();
			}
			else {
				unregister();
			}
		}
    }
	
	/**
	 * Order: media-button routing first, then the Bluetooth path for this SDK level, then the
	 * registered flag.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void register() {
		Log.v("HeadsetButtonProcessor::register:");
		MediaButtonManager.getInstance().register(mAudioMgr, getReceiverComponentName());
		
        if(useBluetoothHeadset1d5r4()) {
            try {
                Intent intent = new Intent("android.bluetooth.IBluetoothHeadset");
                // Flags 0 means the binding does not create the service. The bound flag below is
                // set even when bindService returns false, so unregister still unbinds.
                if(!mContext.bindService(intent, mBluetoothHeadset1d5r4ServiceListener, 0)) {
                    Log.d("HeadsetButtonProcessor::register: couldn't bind 1d5r4");
                }
                mBluetoothHeadset1d5r4ServiceBound = true;
            }
            catch(Exception ex) {
                Log.e("HeadsetButtonProcessor::register: bind 1d5r4 failed", ex);
            }
        }		
		
		if(useBluetoothProfileListener()) {
		    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		    if(adapter == null) {
		        Log.d("HeadsetButtonProcessor::register: no bluetooth adapter");
		    }
		    else
		    if(adapter.getProfileProxy(mContext, (BluetoothProfile.ServiceListener)mBluetoothProfileServiceListener, BluetoothProfile.HEADSET) == false) {
                Log.d("HeadsetButtonProcessor::register: getProfileProxy failed");
		    }
		}
		
		mRegistered = true;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void unregister() {
		Log.v("HeadsetButtonProcessor::unregister:");
		// Cleared first so that handleIntent stops consuming intents at once.
		mRegistered = false;

		// A proxy exists only on the profile-listener path, and only once it has connected.
		if(mBluetoothHeadsetProxy != null) {
		    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		    if(adapter != null) {
		        adapter.closeProfileProxy(BluetoothProfile.HEADSET, (BluetoothProfile)mBluetoothHeadsetProxy);
		    }
		    mBluetoothHeadsetProxy = null;
		}

		if(mBluetoothHeadset1d5r4ServiceBound) {
		    mBluetoothHeadset1d5r4ServiceBound = false;
		    mBluetoothHeadset1d5r4 = null;
		    mBluetoothHeadset1d5r4MethodGetState = null;
		    mContext.unbindService(mBluetoothHeadset1d5r4ServiceListener);
		}
		
		// Reset so that a later register starts from "not connected" until a listener reports
		// otherwise.
		mBluetoothHeadsetConnected = false;
		
		MediaButtonManager.getInstance().unregister(mAudioMgr, getReceiverComponentName());
	}

	/**
	 * Returns true if a bluetooth headset is connected
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	private boolean isHeadsetBluetoothConnected() {
	    // An active A2DP or SCO route counts as connected on every SDK level, before any
	    // per-version check.
	    if(mAudioMgr.isBluetoothA2dpOn() || mAudioMgr.isBluetoothScoOn()) {
            return true;
	    }
	    
        if(useBluetoothHeadset1d5r4()) {
            try {
                if(mBluetoothHeadset1d5r4MethodGetState == null) {
                    return false;
                }

                Object o;
                
                // With getCurrentHeadset available, the state of the current device is asked for;
                // no current device means not connected.
                if(mBluetoothHeadset1d5r4MethodGetCurrentHeadset != null) {
                    Object h = mBluetoothHeadset1d5r4MethodGetCurrentHeadset.invoke(mBluetoothHeadset1d5r4);
                    if(h instanceof BluetoothDevice == false) {
                        return false;
                    }
                    
                    BluetoothDevice d = (BluetoothDevice)h;
                    o = mBluetoothHeadset1d5r4MethodGetState.invoke(mBluetoothHeadset1d5r4, d);                    
                }
                else
                {
                    o = mBluetoothHeadset1d5r4MethodGetState.invoke(mBluetoothHeadset1d5r4);
                }
                
                // A non-Integer result, a missing getState or an exception all end at the final
                // return false.
                if(o instanceof Integer) {
                    final int st = ((Integer)o).intValue();
                    return st == IBluetoothHeadset1d5r4.STATE_CONNECTED;
                }
            }
            catch(Exception ex) {
                Log.e("HeadsetButtonProcessor::isHeadsetBluetoothConnected: 1d5r4 failed", ex);
            }
        }
        else
        if(useBluetoothProfileListener()) {
            return mBluetoothHeadsetConnected;
        }
        else
        if(useBluetoothProfileConnectionState()) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if(adapter == null) {
                return false;
            }

            // From Ice Cream Sandwich on, the adapter is asked directly; no adapter means not
            // connected.
            final int st = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            return (st == BluetoothProfile.STATE_CONNECTED);
        }
	        
        return false;
	}
	
	/**
	 * 
	 * @param i
	 * @param prefs
	 * @return true if the broadcast should be aborted
	 */
	public boolean handleIntent(Intent i, PreferenceTools prefs) {
		Log.v("HeadsetButtonProcessor::handleIntent: r=" + mRegistered + " i=" + i);
		boolean handled = false;

		HeadsetEvent e = HeadsetEvent.NONE;
		
		if(!mRegistered) {
			Log.v("HeadsetButtonProcessor::handleIntent: not registered");
			return false;
		}

        // Checks run in this order: registered, phone idle, headphone buttons enabled, Bluetooth
        // allowed, key event present. Each failed check returns false, so the broadcast continues
        // to other receivers.
        TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            Log.v("HeadsetButtonProcessor::handleIntent: in call");
            return false;
        }		
		
		boolean enabled = prefs.isHeadphoneEnabled();		
		if(!enabled) {
			Log.v("HeadsetButtonProcessor::handleIntent: disabled");
			return false;
		}

		boolean btEnabled = prefs.isHeadphoneBtEnabled();
		// When Bluetooth buttons are disabled, every key is left alone while a Bluetooth headset
		// counts as connected.
		if(!btEnabled) {
			if(isHeadsetBluetoothConnected()) {
				Log.v("HeadsetButtonProcessor::handleIntent: bluetooth headset is not for me");
				return false;
			}
		}
		
		KeyEvent ke = (KeyEvent) i.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if(ke == null) {
			Log.v("HeadsetButtonProcessor::handleIntent: no key event");
			return false;
		}
		
		int keycode = ke.getKeyCode();
		int action = ke.getAction();
		long eventtime = ke.getEventTime();

		Log.v("HeadsetButtonProcessor::handleIntent: keycode=" + keycode +
				" action=" + action + " eventtime=" + eventtime);
		
		// The hook key keeps e at NONE here and is handled through the gesture detector below;
		// unknown keys leave handled false.
		switch(keycode) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_PLAY:
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			e = HeadsetEvent.PLAYPAUSE;
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			e = HeadsetEvent.STOP;
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
		    e = HeadsetEvent.NEXT;
            break;
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            e = HeadsetEvent.PREV;
            break;
		default:
			Log.v("HeadsetButtonProcessor::handleIntent: unhandled keycode");
			break;
		}
		
		if(e != HeadsetEvent.NONE) {
			// only the first key down fires the event; repeats keep the state, anything else resets it
			if(action == KeyEvent.ACTION_DOWN && !mDown) {
				mDown = true;
			}
			else {
				mDown = (action == KeyEvent.ACTION_DOWN && ke.getRepeatCount() > 0);
				e = HeadsetEvent.NONE;
			}
			handled = true; // for us to stop broadcast
		}
		else
		if(keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
			// Auto-repeat downs are neither forwarded nor consumed. A long hold reaches the
			// detector as a single down, and the detector's timer reports LONG_PRESS.
			if(ke.getRepeatCount() == 0) {
				int gestureAction = -1;
				if(action == KeyEvent.ACTION_DOWN) {
					gestureAction = MotionEvent.ACTION_DOWN;
				}
				else
				if(action == KeyEvent.ACTION_UP) {
					gestureAction = MotionEvent.ACTION_UP;
				}

				if(gestureAction >= 0) {
					// The touch position is fixed at the origin; only the key's down and event
					// times matter for the detector's tap and long-press timing.
					MotionEvent m = MotionEvent.obtain(ke.getDownTime(),
							ke.getEventTime(), gestureAction,
							(float)0, (float)0, 0);
					mGestureDetector.onTouchEvent(m);
				}

				handled = true; // for us to stop broadcast
			}
		}

		if(handled) {
			Log.v("HeadsetButtonProcessor::handleIntent: will abort broadcast");
		}

		// Hook-key gestures never reach this line, because their events come from the gesture
		// listener.
		if(e != HeadsetEvent.NONE) {
			Log.v("HeadsetButtonProcessor::handleIntent: detected=" + e.name());
			onHeadsetEvent(e);
		}
		
		// True tells HeadsetButtonReceiver to abort the ordered broadcast.
		return handled;
	}

    /**
     * The three version checks split the SDK levels into below 11, 11 to 13, and 14 and up, so
     * exactly one of them is true.
     */
    private static boolean useBluetoothHeadset1d5r4() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB; // 1d5r4 branch
    }

    private static boolean useBluetoothProfileListener() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && // public api
                Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    private static boolean useBluetoothProfileConnectionState() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
    
    /**
     * Shape of the hidden IBluetoothHeadset interface used on older platforms.
     */
    private static interface IBluetoothHeadset1d5r4 {

        /** Indicates the state of the headset is currently undefined */
        public static final int STATE_ERROR = -1;
        /** Indicates the headset is disconnected */
        public static final int STATE_DISCONNECTED = 0;
        /** Indicates the headset is connecting */
        public static final int STATE_CONNECTING = 1;
        /** Indicates the headset is connected */
        public static final int STATE_CONNECTED = 2;
        /**
         * Returns {@link #STATE_ERROR}, {@link #STATE_DISCONNECTED},
         * {@link #STATE_CONNECTING} or {@link #STATE_CONNECTED}.
         */
        public int getState();

        /**
         * Initiates a connection to a headset.
         *
         * @param address The address of the headset.
         * @return True if successful, false if connection failed immediately.
         */
        public boolean connectHeadset(String address);
        
        /**
         * Calls never go through these declared methods; only STATE_CONNECTED is read, and the
         * hidden service is invoked through the reflected Method fields.
         */
        public void disconnectHeadset();
        
        public boolean isConnected(String address);
        
        public int getPriority(String address);
        
        public boolean setPriority(String address, int priority);   
        
        public String getHeadsetAddress();

        public boolean startVoiceRecognition();

        public boolean stopVoiceRecognition();	    
    }
}
