// Stand-in for the Wearable API's WearableListenerService, which cannot be had here: the Wearable
// data layer ships only inside Play services. While created, the service is registered with the
// in-process DataLayer and gets every data event and message on the main looper. Play services
// would start the service on demand; here it must already be started.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service implements DataApi.DataListener,
		MessageApi.MessageListener, NodeApi.NodeListener {

	@Override
	public void onCreate() {
		super.onCreate();
		DataLayer.get(this).addListener(this);
	}

	@Override
	public void onDestroy() {
		DataLayer.get(this).removeListener(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
	}

	@Override
	public void onPeerConnected(Node peer) {
	}

	@Override
	public void onPeerDisconnected(Node peer) {
	}
}
