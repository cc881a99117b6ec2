package com.sytedor.fridaybase.snaps;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every timeline snap (location, image, calendar): the time it was taken plus what was
 * known about the phone at that time (location, signature, battery state, phone profile, tags).
 * Subclasses write their own fields to a Parcel after this part and read them back in the same
 * order.
 */
public abstract class WrapperBase implements Parcelable {

    public long mTimeStamp;
    protected LocationSnap mLocationSnap;
    protected String mSignature;
    protected int mBatteryState = -1;
    protected int mPhoneProfile = -1;
    protected List<String> mTags;

    public WrapperBase(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public WrapperBase(Parcel in) {
        mTimeStamp = in.readLong();
        mSignature = in.readString();
        mBatteryState = in.readInt();
        mPhoneProfile = in.readInt();
        mLocationSnap = in.readParcelable(LocationSnap.class.getClassLoader());
        if (in.readInt() == 1) {
            mTags = new ArrayList<String>();
            in.readStringList(mTags);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mTimeStamp);
        dest.writeString(mSignature);
        dest.writeInt(mBatteryState);
        dest.writeInt(mPhoneProfile);
        dest.writeParcelable(mLocationSnap, flags);
        if (mTags != null) {
            dest.writeInt(1);
            dest.writeStringList(mTags);
        } else {
            dest.writeInt(0);
        }
    }

    /**
     * Reads the columns every snap row has (timestamp and, when present, signature). Subclasses
     * call this first and then read their own columns.
     */
    public void extractFromCursor(Context context, Cursor cursor) {
        int idx = cursor.getColumnIndex("timestamp");
        if (idx != -1) {
            mTimeStamp = cursor.getLong(idx);
        }
        idx = cursor.getColumnIndex("signature");
        if (idx != -1) {
            mSignature = cursor.getString(idx);
        }
    }

    /**
     * Reads the tag object of a detailed snap. Each key holds a tag text or an array of them.
     */
    public void extractTags(Context context, JSONObject tags) throws JSONException {
        List<String> list = new ArrayList<String>();
        Iterator<String> keys = tags.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = tags.get(key);
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } else {
                list.add(String.valueOf(value));
            }
        }
        mTags = list;
    }

    public void setLocation(LocationSnap locationSnap) {
        mLocationSnap = locationSnap;
    }

    public void setSignature(String signature) {
        mSignature = signature;
    }

    public void setBatteryState(int batteryState) {
        mBatteryState = batteryState;
    }

    public void setPhoneProfile(int phoneProfile) {
        mPhoneProfile = phoneProfile;
    }

    /**
     * Stores the snap in the app's provider.
     */
    public abstract void writeChanges(Context context) throws JSONException;

    /**
     * Fills the snap from the detailed JSON the server sends for it.
     */
    public abstract void extractSnapDetail(Context context, WeakReference<JSONObject> detailedSnap) throws JSONException;

    public abstract boolean isGroup();

    public abstract int groupCount();

    public abstract int getChildType();

    public abstract int getType();
}
