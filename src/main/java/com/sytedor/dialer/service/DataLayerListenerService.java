/*
 * Listens for Wearable Data Layer messages and reacts only to the call-data path. That payload is
 * deserialized into a WearCallObject, which is handed to MainActivity through its launch intent;
 * messages on other paths are ignored. The caller's binder identity is cleared for the handling
 * and restored in a finally block.
 */
package com.sytedor.dialer.service;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;

import com.sytedor.dialer.assist.WearCallObject;
import com.sytedor.dialer.ui.MainActivity;
import com.sytedor.dialer.utils.L;
import com.sytedor.dialer.utils.Serializer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.IOException;

public class DataLayerListenerService extends WearableListenerService implements MessageApi.MessageListener {

    private static final String TAG = DataLayerListenerService.class.getSimpleName();
    private Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The service is its own Context and is kept here for building the launch intent.
        mContext = this;
        L.d("Service onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.d("Service onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        L.d("Service onDestroy");
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // startActivity then runs under this app's identity rather than the remote caller's; the
        // finally block restores the identity even when deserialization throws.
        final long identityToken = Binder.clearCallingIdentity();
        try {
            L.d("Message Received: ");
            if (messageEvent.getPath().equals("/com/sytedor/dialer/call/data")) {
                try {
                    // The cast expects the payload to be a serialized WearCallObject.
                    WearCallObject wearCallObject = (WearCallObject) Serializer
                            .deserialize(messageEvent.getData());
                    L.d("Got Number: " + wearCallObject.getNumber());
                    startActivity(MainActivity.getLaunchIntent(mContext, wearCallObject));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            Binder.restoreCallingIdentity(identityToken);
        }

    }
}
