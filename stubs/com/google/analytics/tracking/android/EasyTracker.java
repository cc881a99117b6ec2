// Stand-in for Google Analytics v2's EasyTracker, which cannot be had here: analytics needs the
// remote Google Analytics service. Nothing is collected or sent.
package com.google.analytics.tracking.android;

import android.content.Context;

public final class EasyTracker {
	private static final EasyTracker sInstance = new EasyTracker();
	private static final Tracker sTracker = new Tracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return sInstance;
	}

	public static Tracker getTracker() {
		return sTracker;
	}

	public void setContext(Context context) {
	}

	public void dispatch() {
	}
}
