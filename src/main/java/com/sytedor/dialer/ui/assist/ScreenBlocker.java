/*
 * Blocks the screen while the proximity sensor reports that something is near. onNear shows an
 * overlay view that swallows all touches and, 2000 ms later, turns it black and hides the action
 * bar. onFar cancels that pending step, shows the action bar again and removes the overlay. enable
 * and disable pass straight through to ProximitySensorManager.
 */
package com.sytedor.dialer.ui.assist;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.sytedor.dialer.assist.ProximitySensorManager;
import com.sytedor.dialer.utils.L;

public class ScreenBlocker implements ProximitySensorManager.Listener {

    ActionBar mActionBar;
    View mScreen;
    private ProximitySensorManager mProximitySensorManager;
    Handler mHandler;

    public ScreenBlocker(Context context, View screen, ActionBar actionBar) {
        mProximitySensorManager = new ProximitySensorManager(context, this);
        mScreen = screen;
        mActionBar = actionBar;
        // Returning true consumes every touch, so while the overlay is visible nothing underneath
        // receives input.
        mScreen.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The Handler is bound to the looper of the thread that builds this object, so the delayed
        // callback runs on that thread.
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // The visibility check means that no blackout happens if the overlay was hidden
                // before the delay ended.
                if (mScreen.getVisibility() == View.VISIBLE) {
                    mScreen.setBackgroundColor(Color.BLACK);
                    mActionBar.hide();
                }
                return true;

            }
        });
        L.i("proximity sensor initialized");
    }

    @Override
    public void onNear() {
        // The overlay is transparent during the delay, so the screen still shows content while
        // touches are already blocked.
        mScreen.setBackgroundColor(Color.TRANSPARENT);
        mScreen.setVisibility(View.VISIBLE);
        // Message code 10 is the same value that onFar removes, and the two must stay in step.
        mHandler.sendEmptyMessageDelayed(10, 2000);
    }

    @Override
    public void onFar() {
        mHandler.removeMessages(10);
        mActionBar.show();
        mScreen.setVisibility(View.GONE);
    }

    public void disable() {
        mProximitySensorManager.disable(false);
        L.i("proximity sensor disabled");
    }

    public void enable() {
        mProximitySensorManager.enable();
        L.i("proximity sensor enabled");
    }

}
