/*
 * Runs the floating in-call overlay made of three windows: the call head, an action panel and a
 * close window that reports a close rectangle and can change colour. A start intent without the
 * idle flag attaches all three, then checks and resolves the number extra on a worker thread and
 * posts the resulting CallHeadFeatures back to the main thread for the head and action windows.
 * The service is also the listener those windows call, relaying show and hide requests, the close
 * rectangle and overlap colour changes between them. An idle intent stops the service unless
 * mUserActive was set when the action panel opened.
 */
package com.sytedor.dialer.ui.incallheads;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneNumberUtils;
import android.view.WindowManager;

import com.sytedor.dialer.R;
import com.sytedor.dialer.utils.L;

public class InCallHeadService extends Service implements CallHeadWindow.CallHeadWindowListener,
        CallHeadActionWindow.CallHeadActionWindowListener, CallHeadTopAdapter.HideActionWindowHelper {
    private WindowManager mWindowManager;
    private CallHeadWindow mCallHeadWindow;
    private CallHeadActionWindow mCallHeadActionWindow;
    private CallHeadCloseWindow mCallHeadCloseWindow;
    /**
     * Written by the worker thread in onStartCommand and read in the runnable it posts through
     * mHandler; it is never assigned when the number is rejected or the lookup throws.
     */
    CallHeadFeatures mFeatures;

    /**
     * Set to true when the action panel is shown; nothing in this class sets it back to false, so
     * from then on idle intents leave the service running.
     */
    boolean mUserActive = false;

    /**
     * Built during field initialisation, so it uses the looper of the thread that constructs the
     * service, which for a service is the main thread.
     */
    Handler mHandler = new Handler();

    public static final String EXTRA_IDLE = "idle";
    public static final String EXTRA_NUMBER = "number";
    public static final String TAG = "CALLSTATE";

    @Override
    public IBinder onBind(final Intent intent) {
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any window is created so views built from this context afterward resolve
        // attributes from this theme.
        setTheme(R.style.Theme_DialApp_Dark_Orange);
        mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        mCallHeadWindow = new CallHeadWindow(this, mWindowManager);
        mCallHeadActionWindow = new CallHeadActionWindow(this, mWindowManager);
        mCallHeadCloseWindow = new CallHeadCloseWindow(this, mWindowManager);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            final boolean isIdle = intent.getBooleanExtra(EXTRA_IDLE, false);
            L.d(TAG, "onStartCommand  useractive" + mUserActive);
            // On an idle notice the service keeps running only if the user has opened the action
            // panel.
            if (isIdle) {
                if (!mUserActive) {
                    stopSelf();
                }
            } else {
                // Windows are attached on the main thread before the lookup starts; their caller
                // data arrives later through setData.
                mCallHeadActionWindow.add(false);
                mCallHeadWindow.add();
                mCallHeadCloseWindow.add(false);
                // The intent parameter is final so this thread can read its number extra.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String number = intent.getStringExtra(EXTRA_NUMBER);
                        if (number != null) {
                            // Stop when the number contains non-dialable characters
                            for (int i = 0; i < number.length(); i++) {
                                // Example: a number containing a letter that isDialable rejects
                                // stops the service before CallHeadFeatures is built, so setData
                                // never runs.
                                if (!PhoneNumberUtils.isDialable(number.charAt(i))) {
                                    stopSelf();
                                    return;
                                }
                            }
                            // Any exception while building the features stops the service instead
                            // of posting incomplete data.
                            try {
                                mFeatures = new CallHeadFeatures(InCallHeadService.this, number);
                            } catch (Exception e) {
                                stopSelf();
                                return;
                            }
                        } else {
                            stopSelf();
                            return;
                        }

                        // The windows are updated from the main thread, so the result is posted
                        // through mHandler rather than applied on this worker thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCallHeadWindow.setData(mFeatures);
                                mCallHeadActionWindow.setData(mFeatures);
                            }
                        });
                    }
                }).start();
            }
        } else {
            stopSelf();
        }
        // START_NOT_STICKY: after the process is killed the system does not recreate the service
        // with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mCallHeadWindow.onConfigurationChanged(newConfig);
        mCallHeadActionWindow.onConfigurationChanged(newConfig);
        mCallHeadCloseWindow.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Exceptions from removal are printed and swallowed so the per-window onDestroy calls
        // below still run, including after removeAllWindows has already removed the windows.
        try {
            mCallHeadWindow.remove();
            mCallHeadActionWindow.remove();
            mCallHeadCloseWindow.remove();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCallHeadWindow.onDestroy();
        mCallHeadActionWindow.onDestroy();
        mCallHeadCloseWindow.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showActionView(final boolean smallSize) {
        // A true argument shows the action panel and marks the user active; false hides it without
        // clearing that mark.
        if (smallSize) {
            mCallHeadActionWindow.showView(true);
            mUserActive = true;
        } else {
            mCallHeadActionWindow.hideView(true);
        }

    }

    @Override
    public void showCloseView(final boolean show) {
        if (show) {
            mCallHeadCloseWindow.showView(true);
        } else {
            mCallHeadCloseWindow.hideView(true);
        }
    }

    @Override
    public Rect getCloseRect() {
        return mCallHeadCloseWindow.getCloseRect();
    }

    @Override
    public void removeAllWindows() {
        L.d(TAG, "removeAllWindows");
        try {
            mCallHeadWindow.remove();
            mCallHeadActionWindow.remove();
            mCallHeadCloseWindow.remove();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // stopSelf leads to onDestroy, which calls remove on each window again inside its own try
        // block.
        stopSelf();
    }

    @Override
    public void onCloseWindowOverlap(boolean isDefaultColor) {
        mCallHeadCloseWindow.changeColor(isDefaultColor);
    }

    @Override
    public boolean isActionViewVisible() {
        return mCallHeadActionWindow.isWindowVisible();
    }

    @Override
    public void onBackPressed() {
        // Back only closes the action panel when it is showing; otherwise it does nothing.
        if (mCallHeadActionWindow.isWindowVisible()) {
            hideActionWindow();
        }
    }

    @Override
    public boolean isCallHeadOnRightSide() {
        return mCallHeadWindow.isIsOnRightSide();
    }

    @Override
    public int getCallHeadSize() {
        // The outer size counts the border on both sides, e.g. a 60 pixel head with a 4 pixel
        // border gives 60 + 2 * 4 = 68.
        return mCallHeadWindow.PIXELSIZE_CALLHEAD + 2 * mCallHeadWindow.PIXELSIZE_BORDER;
    }

    @Override
    public void hideActionWindow() {
        showActionView(false);
    }
}
