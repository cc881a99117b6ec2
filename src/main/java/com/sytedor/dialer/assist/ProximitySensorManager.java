package com.sytedor.dialer.assist;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the proximity sensor and tells a {@link Listener} when something comes near the screen
 * (the phone is raised to the ear) and when it goes away again. Without a proximity sensor it
 * does nothing.
 */
public class ProximitySensorManager {

    /** Receives the near and far changes; called on the main thread. */
    public interface Listener {
        /** Something came near the sensor. */
        public void onNear();

        /** Nothing is near the sensor any more. */
        public void onFar();
    }

    private static enum State {
        NEAR, FAR
    }

    private final SensorManager mSensorManager;
    private final Sensor mProximitySensor;
    private final float mMaxValue;
    private final Listener mListener;

    /** Last reported state; changes are reported only once each. */
    private State mLastState = State.FAR;

    /** True from disable(true) while near, until the sensor reads far. */
    private boolean mWaitingForFarState = false;

    private boolean mRegistered = false;

    private final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.values == null || event.values.length == 0) {
                return;
            }
            onSensorValue(event.values[0]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public ProximitySensorManager(Context context, Listener listener) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mProximitySensor = mSensorManager == null ? null
                : mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mMaxValue = mProximitySensor == null ? 0 : mProximitySensor.getMaximumRange();
        mListener = listener;
    }

    /** Starts listening to the sensor. */
    public void enable() {
        if (mProximitySensor == null) {
            return;
        }
        synchronized (this) {
            mWaitingForFarState = false;
            if (!mRegistered) {
                mRegistered = mSensorManager.registerListener(mSensorListener, mProximitySensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    /**
     * Stops listening. With waitForFarState and the sensor reading near, listening goes on until
     * the sensor reads far (which is still reported), and stops then.
     */
    public void disable(boolean waitForFarState) {
        if (mProximitySensor == null) {
            return;
        }
        synchronized (this) {
            if (waitForFarState && mLastState == State.NEAR) {
                mWaitingForFarState = true;
            } else {
                unregister();
            }
        }
    }

    private void unregister() {
        if (mRegistered) {
            mSensorManager.unregisterListener(mSensorListener);
            mRegistered = false;
        }
        mWaitingForFarState = false;
        mLastState = State.FAR;
    }

    private void onSensorValue(float value) {
        // Sensors that only report near/far give 0 for near and their maximum range for far;
        // others give a distance in cm, where anything below 5 cm counts as near.
        final State state = (value < 5.0f && value != mMaxValue) ? State.NEAR : State.FAR;
        final boolean changed;
        final boolean stopNow;
        synchronized (this) {
            changed = state != mLastState;
            mLastState = state;
            stopNow = mWaitingForFarState && state == State.FAR;
            if (stopNow) {
                unregister();
            }
        }
        if (changed) {
            if (state == State.NEAR) {
                mListener.onNear();
            } else {
                mListener.onFar();
            }
        }
    }
}
