package com.sytedor.fridaybase.utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * One place found by the place search: a row of the "dialerplace" table (PlaceLoader) shown by
 * PlaceSearchAdapter.
 */
public class DialerPlace {
	/** Name of the place. */
	public String mPlace;
	/** Postal address. */
	public String mAddres;
	/** Phone number in the local display format. */
	public String mPhoneNumberFrmted;
	/** Phone number in international format; the number that is called. */
	public String mPhoneNumberIntnl;
	/** Rating of the place; -1 when it has none. */
	public double mRating = -1;
	/** Address of the place's picture, or null. */
	public String mImageUrl;
	/** Where the place is, or null. */
	public LatLng mLatLng;

	@Override
	public String toString() {
		return mPlace + " " + mPhoneNumberIntnl;
	}
}
