// Stand-in for the Wearable API's DataEventBuffer, which cannot be had here: the Wearable data
// layer ships only inside Play services.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {
	private final List<DataEvent> mEvents;

	DataEventBuffer(List<DataEvent> events) {
		mEvents = Collections.unmodifiableList(new ArrayList<DataEvent>(events));
	}

	@Override
	public Iterator<DataEvent> iterator() {
		return mEvents.iterator();
	}

	@Override
	public String toString() {
		return "DataEventBuffer" + mEvents;
	}
}
