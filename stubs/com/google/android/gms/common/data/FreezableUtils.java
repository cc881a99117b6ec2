// Stand-in for Google Play services' FreezableUtils, which cannot be had here: Play services is a
// device service not served for SDK 35 builds. The in-process data layer hands out events that
// never change, so freezing is copying them into a list.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {

	private FreezableUtils() {
	}

	public static <T> ArrayList<T> freezeIterable(Iterable<T> items) {
		ArrayList<T> frozen = new ArrayList<T>();
		for (T item : items)
			frozen.add(item);
		return frozen;
	}
}
