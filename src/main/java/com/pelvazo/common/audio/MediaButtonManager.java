package com.pelvazo.common.audio;

import android.content.ComponentName;
import android.media.AudioManager;
import android.os.Build;

/**
 * Implement required functions for managing the media controller
 * buttons (play, pause, etc). These are new as of 2.2 and so need
 * to be handled in a backwards compatible way.
 */
public abstract class MediaButtonManager {
    /**
     * Returns the correct instance of the media button manager. All
     * management functions are executed by this implementing class.
     */
    public static MediaButtonManager getInstance() {
        MediaButtonManager manager;
        // SDK 8 is Android 2.2, the first release with media button receivers in AudioManager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // Each holder is loaded only on first access, so the newer class is never touched on
            // older devices.
            manager = PreFroyo.Holder.sInstance;
        } else {
            manager = FroyoAndBeyond.Holder.sInstance;
        }
        return manager;
    }
    
    /** Register the passed receiver with the Audio Manager */
    public abstract void register(AudioManager audio, ComponentName receiver);
    
    /** Unregister the passed receiver from the Audio Manager */
    public abstract void unregister(AudioManager audio, ComponentName receiver);
    
    /**
     * Manage the media controller (play/pause, etc) buttons. Should only
     * be called with 2.2 and later.
     */
    private static class FroyoAndBeyond extends MediaButtonManager {
        /**
         * Holder class gives a lazy, thread safe singleton through class loading.
         */
        private static class Holder {
            private static final FroyoAndBeyond sInstance = new FroyoAndBeyond();
        }
        
        @Override
        public void register(AudioManager audio, ComponentName receiver) {
            audio.registerMediaButtonEventReceiver(receiver);
        }

        @Override
        public void unregister(AudioManager audio, ComponentName receiver) {
            audio.unregisterMediaButtonEventReceiver(receiver);   
        }
    }
    
    /**
     * All nulled out functions. Does not manage the media controller buttons
     * for 2.1 and earlier.
     */
    private static class PreFroyo extends MediaButtonManager {
        /**
         * Holder class gives a lazy, thread safe singleton through class loading.
         */
        private static class Holder {
            private static final PreFroyo sInstance = new PreFroyo();
        }
        
        @Override
        public void register(AudioManager audio, ComponentName receiver) {
            // nothing
        }

        @Override
        public void unregister(AudioManager audio, ComponentName receiver) {
            // nothing
        }
    }
}
