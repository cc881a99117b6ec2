package com.sytedor.dialer.assist;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

public class HapticFeedback {
    private static final String TAG = "HapticFeedback";

    private static final long DURATION = 10;
    private static final int NO_REPEAT = -1;

    private boolean mEnabled;
    /**
     * No delay, then one pulse of DURATION ms.
     */
    private long[] mHapticPattern = {0 /*start immediately*/, DURATION};

    private boolean mSettingEnabled;    // system's setting for Haptic Feedback (a.k.a touch vibration)
    private Vibrator mVibrator;         // used for touch feedback
    private ContentResolver mContentResolver;

    /**
     * Sets up the vibrator and content resolver when haptic feedback is enabled.
     * @param enabled Who calls this method is responsible to pass true if it's enabled.
     */
    public void init(Context context, boolean enabled) {
    	// When enabled is false, mVibrator and mContentResolver stay null. Every other method
    	// checks mEnabled first, so they never touch them.
    	mEnabled= enabled;
        if (enabled) {
            // Setup the vibrator that is used by all the components
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            mContentResolver = context.getContentResolver();
        }
    }

    /**
     * Checks the current system setting to load whether haptic feedback (aka touch feedback, aka touch vibration) is enabled.
     * It should be called after init().
     * It is safe to call this method multiple times in case the system setting has changed.
     */
    public void checkSystemSetting() {
        if (mEnabled) {
            try {
                // A missing setting reads as 0, which means disabled.
                int val = Settings.System.getInt(mContentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
                mSettingEnabled = val != 0;
            } catch (Resources.NotFoundException nfe) {
                // The setting may be unavailable on some devices.
                Log.e(TAG, "Could not retrieve system setting.", nfe);
                mSettingEnabled = false;
            }
        }
    }

    /**
     * Vibrate if the haptic feedback is enabled and the system setting is enabled.
     */
    public void vibrate() {
    	// mSettingEnabled stays false until checkSystemSetting() finds the setting on, so nothing
    	// vibrates before that call. NO_REPEAT plays the pattern once.
    	if (mEnabled && mSettingEnabled)
    		mVibrator.vibrate(mHapticPattern, NO_REPEAT);
    }

    /**
     * Vibrate if the haptic feedback is enabled and the system setting is enabled.
     * @param duration in milliseconds
     */
    public void vibrate(long duration) {
    	if (mEnabled && mSettingEnabled)
    		mVibrator.vibrate(duration);
    }
}
