// Stand-in for the Wearable API's DataMap, which cannot be had here: the Wearable data layer ships
// only inside Play services. A map of keys to values, with the typed members the app calls.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public class DataMap {
	private final Map<String, Object> mValues;

	public DataMap() {
		mValues = new HashMap<String, Object>();
	}

	DataMap(DataMap other) {
		mValues = new HashMap<String, Object>(other.mValues);
	}

	public void putAsset(String key, Asset value) {
		mValues.put(key, value);
	}

	public void putLong(String key, long value) {
		mValues.put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		mValues.put(key, value);
	}

	public Asset getAsset(String key) {
		Object value = mValues.get(key);
		return value instanceof Asset ? (Asset) value : null;
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		Object value = mValues.get(key);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	@Override
	public String toString() {
		return mValues.toString();
	}
}
