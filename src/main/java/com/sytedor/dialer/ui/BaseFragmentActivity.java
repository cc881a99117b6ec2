package com.sytedor.dialer.ui;

import android.app.Fragment;
import android.os.Bundle;

import com.sytedor.dialer.DialappBaseActivity;
import com.sytedor.dialer.interfaces.RestartListener;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The activity used by dialer to host fragments.
 * 
 */
public abstract class BaseFragmentActivity extends DialappBaseActivity {

    /**
     * Keeps the {@link RestartListener} instances which are interested in getting notification
     * about restart event
     */
    private ArrayList<RestartListener> mRestartListeners = new ArrayList<RestartListener>(7);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Used to register an instance of {@link RestartListener} so that it will be notified each time
     * this {@link Activity} enter in {@link #onRestart()}
     * 
     * @param restartListener instance of {@link RestartListener} which need restart notification
     */
    public void registerRestartListener(RestartListener restartListener) {
        // Null is ignored. Registering again moves the listener to the end, so each listener
        // appears once and is notified in the order of its latest registration.
        if (restartListener != null) {
            if (mRestartListeners.contains(restartListener)) {
                mRestartListeners.remove(restartListener);
            }
            mRestartListeners.add(restartListener);
        }

    }

    /**
     * Used to UnRegister an instance of {@link RestartListener} so that it will not be notified
     * each time this {@link Activity} enter in {@link #onRestart()}
     * <p>
     * This method should be called from {@link Fragment#onDestroy()} method of any fragment.
     */
    public void unRegisterRestartListener(RestartListener restartListener) {
        if (restartListener != null) {
            if (mRestartListeners.contains(restartListener)) {
                mRestartListeners.remove(restartListener);
            }
        }
    }

    @Override
    protected void onRestart() {
        // Listeners run before super.onRestart. Because the live list is iterated directly, a
        // listener must not register or unregister from inside its onRestart.
        Iterator<RestartListener> itr = mRestartListeners.iterator();
        while (itr.hasNext()) {
            RestartListener restartListener = itr.next();
            restartListener.onRestart();
        }
        super.onRestart();
    }

    @Override
    public Fragment getFragmentInstance(String tag) {
        return null;
    }
}
