// Part of the stand-in for the Wearable API, which cannot be had here: the Wearable data layer
// ships only inside Play services. This is the in-process data layer: the phone side and the watch
// side live in one process (one per Application), sharing one node. It stores data items by path
// and delivers data events and messages, on the main looper, to every registered listener and to
// every running WearableListenerService. A message goes at once; a data item (with its assets)
// reaches the listeners after SYNC_DELAY_MS, as after a sync over the link to the other device.
package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class DataLayer {
	static final Node NODE = new Node("stand-in-node", "stand-in node");
	static final long SYNC_DELAY_MS = 1000;

	private static final Map<Context, DataLayer> sLayers = new WeakHashMap<Context, DataLayer>();

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, DataItem> mItems = new HashMap<String, DataItem>();
	private final Set<Object> mListeners = new LinkedHashSet<Object>();

	private DataLayer() {
	}

	/** The layer of the application that the context belongs to. */
	static DataLayer get(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		synchronized (sLayers) {
			DataLayer layer = sLayers.get(app);
			if (layer == null) {
				layer = new DataLayer();
				sLayers.put(app, layer);
			}
			return layer;
		}
	}

	/** Adds a DataApi.DataListener, MessageApi.MessageListener or WearableListenerService. */
	synchronized void addListener(Object listener) {
		mListeners.add(listener);
	}

	synchronized void removeListener(Object listener) {
		mListeners.remove(listener);
	}

	private synchronized List<Object> listeners() {
		return new ArrayList<Object>(mListeners);
	}

	DataItem putDataItem(PutDataRequest request) {
		Uri uri = new Uri.Builder().scheme("wear").authority(NODE.getId()).path(request.mPath).build();
		final DataItem item = new DataItem(uri, request.mDataMap);
		synchronized (this) {
			mItems.put(request.mPath, item);
		}
		mMainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				for (Object listener : listeners()) {
					if (listener instanceof DataApi.DataListener) {
						DataEventBuffer buffer = new DataEventBuffer(Collections.singletonList(new DataEvent(
								DataEvent.TYPE_CHANGED, item)));
						((DataApi.DataListener) listener).onDataChanged(buffer);
					}
				}
			}
		}, SYNC_DELAY_MS);
		return item;
	}

	boolean sendMessage(String nodeId, final String path, byte[] data) {
		if (!NODE.getId().equals(nodeId))
			return false;
		final byte[] copy = data == null ? null : data.clone();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Object listener : listeners()) {
					if (listener instanceof MessageApi.MessageListener)
						((MessageApi.MessageListener) listener).onMessageReceived(new MessageEvent(path, copy));
				}
			}
		});
		return true;
	}
}
