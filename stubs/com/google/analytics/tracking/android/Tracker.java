// Stand-in for Google Analytics v2's Tracker, which cannot be had here: analytics needs the remote
// Google Analytics service. Every hit is dropped.
package com.google.analytics.tracking.android;

public class Tracker {

	Tracker() {
	}

	public void trackEvent(String category, String action, String label, Long value) {
	}

	public void trackView(String appScreen) {
	}

	public void trackTiming(String category, long intervalInMilliseconds, String name, String label) {
	}
}
