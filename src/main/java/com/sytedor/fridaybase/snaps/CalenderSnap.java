/*
 * Holds a calendar event snapshot: event id, title, description, alarm flag and attendees. It
 * travels between components as a Parcelable and is stored in the timeline provider by
 * writeChanges. The parcel constructor must read fields in exactly the order writeToParcel writes
 * them, after the superclass part. writeChanges turns the event into a type-15 JSON object and
 * replaces any timeline row for the same event id with it.
 */
package com.sytedor.fridaybase.snaps;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.utils.Contacts;
import com.sytedor.fridaybase.provider.BaseProvider;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalenderSnap extends WrapperBase {
    /**
     * Also serves as the timeline row's timestamp key in writeChanges, in place of the snap
     * timestamp.
     */
    int mEvent_id;

    String mDescription;

    String mTitle;

    int mHasAlarm;

    /**
     * Starts as an empty list so the parcel constructor can append attendees to it directly.
     */
    List<Contacts> mAttendees = new ArrayList<Contacts>();

    public static final Parcelable.Creator<CalenderSnap> CREATOR = new Parcelable.Creator<CalenderSnap>() {
        @Override
        public CalenderSnap createFromParcel(Parcel in) {
            return new CalenderSnap(in);
        }

        @Override
        public CalenderSnap[] newArray(int size) {
            return new CalenderSnap[size];
        }
    };

    public List<Contacts> getAttendees() {
        return mAttendees;
    }

    public void setAttendees(ArrayList<Contacts> mAttendees) {
        // Keeps the caller's list reference, so later changes the caller makes to that list show
        // up here.
        this.mAttendees = mAttendees;
    }

    public int getHasAlarm() {
        return mHasAlarm;
    }

    public void setHasAlarm(int hasAlarm) {
        this.mHasAlarm = hasAlarm;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public int getEvent_id() {
        return mEvent_id;
    }

    public void setEvent_id(int event_id) {
        this.mEvent_id = event_id;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }


    public CalenderSnap(long timeStamp) {
        super(timeStamp);
    }

    /**
     * Reads the superclass part first, then the event fields, then an attendee count followed by
     * four values per attendee, matching writeToParcel.
     */
    public CalenderSnap(Parcel in) {
        super(in);
        mEvent_id = in.readInt();
        mTitle = in.readString();
        mDescription = in.readString();
        mHasAlarm = in.readInt();
        // Counts down from the stored count; a count of 2 reads two attendee records, and a count
        // of 0 reads none.
        for (int i = in.readInt(); i > 0; i--) {
            Contacts attendee = new Contacts();
            attendee.name = in.readString();
            attendee.email = in.readString();
            attendee.phoneNumber = in.readString();
            attendee.contact_id = in.readInt();
            mAttendees.add(attendee);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mEvent_id);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeInt(mHasAlarm);
        // The size prefix tells the parcel constructor how many attendee records follow.
        dest.writeInt(mAttendees.size());
        for (Contacts attendee : mAttendees) {
            dest.writeString(attendee.name);
            dest.writeString(attendee.email);
            dest.writeString(attendee.phoneNumber);
            dest.writeInt(attendee.contact_id);
        }
    }

    @Override
    public void writeChanges(Context context) throws JSONException {
        JSONObject mainObj = new JSONObject();
        mainObj.put("type", 15);
        JSONObject dataObj = new JSONObject();

        dataObj.put("timestamp", mTimeStamp);
        dataObj.put("has_alarm", mHasAlarm);
        if (mTitle != null && !mTitle.trim().equals("")) {
            dataObj.put("title", mTitle);
        }
        dataObj.put("event_id", mEvent_id);
        if (mDescription != null && !mDescription.trim().equals("")) {
            dataObj.put("description", mDescription);
        }
        JSONArray peopleJSON = new JSONArray();

        for (int i = 0; i < mAttendees.size(); i++) {

            JSONObject people = new JSONObject();
            people.put("email", mAttendees.get(i).email);
            people.put("name", mAttendees.get(i).name);
            peopleJSON.put(people);
        }
        if (peopleJSON.length() != 0) {
            dataObj.put("people", peopleJSON);
        }
        mainObj.put("data", dataObj);
        if (mLocationSnap != null && mLocationSnap.getCity() != null) {
            JSONObject loc = new JSONObject();
            loc.put("venue_name", mLocationSnap.getCity());
            mainObj.put("location", loc);
        }
        // The row is keyed by the event id and snap_type 15. The delete before the insert means
        // rewriting event 42 replaces its row instead of adding a second one.
        ContentValues cv = new ContentValues();
        cv.put("timestamp", mEvent_id);
        cv.put("snap_type", 15);
        cv.put("object", mainObj.toString());
        context.getContentResolver().delete(((BaseApplication) context.getApplicationContext()).getContentUri(BaseProvider.TIMELINE),
                "timestamp = ? AND snap_type  = ?",
                new String[]{String.valueOf(mEvent_id),
                        String.valueOf(15)});
        context.getContentResolver().insert(((BaseApplication) context.getApplicationContext()).getContentUri(BaseProvider.TIMELINE), cv);

    }

    @Override
    public void extractSnapDetail(Context context, WeakReference<JSONObject> detailedJson) throws JSONException {

    }

    @Override
    public boolean isGroup() {
        return false;
    }

    @Override
    public int groupCount() {
        return 0;
    }

    @Override
    public int getChildType() {
        return 0;
    }

    @Override
    public int getType() {
        return 0;
    }
}
