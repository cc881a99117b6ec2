/*
 * Caches place (locality) names per coordinate in a JSON map under KEY in the app preferences,
 * with coordinates rounded to one thousandth of a degree so nearby points share an entry. On a
 * miss it asks the platform Geocoder and stores only non-null results.
 */
package com.sytedor.dialer.assist;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.sytedor.fridaybase.db.PreferenceApp;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CityNameCacher {

	/**
	 * Changing this changes the key format, so entries saved under the old precision are no longer
	 * matched.
	 */
	public static int PRECISION = 1000;

	public static final String KEY = "lsdfffgg";

	public String getCityName(LatLng latlng, Context c) {
		PreferenceApp pref = PreferenceApp.getInstance(c);
		Gson gson = new Gson();
		String raw = pref.getString(KEY, null);
		HashMap<String,String> map;
		if (raw == null) {
			map = new HashMap<String,String>(1);
		}else {
			map = gson.fromJson(raw, HashMap.class);
		}
		String cityName = map.get(getKey(latlng));
		if(cityName == null) {
			Geocoder gcd = new Geocoder(c, Locale.getDefault());
			try {
				List<Address> addresses = gcd.getFromLocation(latlng.latitude, latlng.longitude, 1);
				if(addresses.size() > 0) { 
					cityName = addresses.get(0).getLocality();
					if(cityName != null) { 
						map.put(getKey(latlng), cityName);
						pref.addPreference(KEY, gson.toJson(map));
					}
				}
			} catch (IOException e) { }
		}
		return cityName;
	}

	private String getKey(LatLng ll) {
		// For example, latitude 12.34567 gives 12345.67, rounded to 12346, stored as a double;
		// with longitude 77.65432 the key is "12346.0,77654.0".
		double rLat = Math.round(ll.latitude * PRECISION);
		double rLng = Math.round(ll.longitude * PRECISION);
		return rLat + "," + rLng;
	}

}
