/*
 * Holds a location snapshot with coordinates, address, city and venue id, and travels between
 * components as a Parcelable. Two static helpers read the newest stored location at or before a
 * point in time from the location provider. getLastLocation returns it as a LocationSnap, and
 * getLastLocationForPlaceSearch returns it as a LatLng, using the current time as the bound.
 */
package com.sytedor.fridaybase.snaps;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.provider.BaseProvider;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationSnap extends WrapperBase {

    private float mLatitude;
    private float mLongitude;
    private String mAddress;
    private String mCity;
    private String mVenueId;

    /**
     * Reads the superclass part, then the fields in the same order writeToParcel writes them.
     */
    public LocationSnap(Parcel in) {
        super(in);
        mLatitude = in.readFloat();
        mLongitude = in.readFloat();
        mAddress = in.readString();
        mCity = in.readString();
        mVenueId = in.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(mLatitude);
        dest.writeFloat(mLongitude);
        dest.writeString(mAddress);
        dest.writeString(mCity);
        dest.writeString(mVenueId);

    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    /**
     * Uses -1 as its timestamp, as the placeholder location built in ImageSnap does; the venue id
     * stays null.
     */
    public LocationSnap(String address, String city, float latitude, float longitude) {
        super(-1);
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mAddress = address;
        this.mCity = city;

    }

    /**
     * Leaves city and venue id null, so a calendar snap using this location writes no venue_name.
     */
    public LocationSnap(Long timestamp, String address, float latitude, float longitude) {
        super(timestamp);
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mAddress = address;
    }

    @Override
    public int groupCount() {
        return 1;
    }

    @Override
    public int getType() {
        return 12;
    }

    @Override
    public int getChildType() {
        return 12;
    }

    @Override
    public void writeChanges(Context context) {

    }

    public float getLatitude() {
        return mLatitude;
    }

    public void setLatitude(float latitude) {
        this.mLatitude = latitude;
    }

    public float getLongitude() {
        return mLongitude;
    }

    public void setLongitude(float longitude) {
        this.mLongitude = longitude;
    }

    /**
     * Picks the newest row with timestamp at or below ts. For example, with rows at 100, 200 and
     * 300 and a ts of 250, the row at 200 is used. Address and city are set to empty strings.
     * Returns null when no row qualifies or the query yields no cursor, and closes the cursor in
     * either case.
     */
    public static LocationSnap getLastLocation(long ts, Context context) {
        LocationSnap locationSnap = null;
        Cursor locationCursor = context.getContentResolver().query(((BaseApplication) context.getApplicationContext())
                .getContentUri(BaseProvider.LOCATION),
                null,
                "timestamp <= ?",
                new String[]{String.valueOf(ts)},
                "timestamp DESC");
        if (null != locationCursor && locationCursor.moveToFirst()) {
            locationSnap = new LocationSnap("", "",
                    locationCursor.getFloat(locationCursor.
                            getColumnIndex("latitude")),
                    locationCursor.getFloat(locationCursor.
                            getColumnIndex("longitude")));
        }
        if (null != locationCursor) {
            locationCursor.close();
        }
        return locationSnap;
    }

    public static LatLng getLastLocationForPlaceSearch(Context context) {
        LatLng coords = null;
        // The bound is the current time, so the newest stored fix is used; returns null when there
        // is none.
        Cursor locationCursor = context.getContentResolver().query(((BaseApplication) context.getApplicationContext())
                .getContentUri(BaseProvider.LOCATION),
                null,
                "timestamp <= ?",
                new String[]{System.currentTimeMillis() + ""},
                "timestamp DESC");
        if (null != locationCursor && locationCursor.moveToFirst()) {
            // The float columns are widened to the double values that LatLng takes.
            coords = new LatLng(locationCursor.getFloat(locationCursor.
                    getColumnIndex("latitude")),
                    locationCursor.getFloat(locationCursor.
                            getColumnIndex("longitude")));
        }
        if (null != locationCursor) {
            locationCursor.close();
        }
        return coords;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    @Override
    public boolean isGroup() {
        return false;
    }

    @Override
    public void extractFromCursor(Context context, Cursor cursor) {


    }


    @Override
    public void extractSnapDetail(Context context, WeakReference<JSONObject> detailedSnap) throws JSONException {

    }


    public String getVenueId() {
        return mVenueId;
    }

    public void setVenueId(String venueId) {
        this.mVenueId = venueId;
    }

    public static final Parcelable.Creator<LocationSnap> CREATOR =
            new Parcelable.Creator<LocationSnap>() {
                @Override
                public LocationSnap createFromParcel(Parcel source) {
                    return new LocationSnap(source);
                }

                @Override
                public LocationSnap[] newArray(int size) {
                    return new LocationSnap[size];
                }
            };
}
