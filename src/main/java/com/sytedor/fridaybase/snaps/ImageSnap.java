/*
 * Represents a photo snapshot: local and cloud paths, name, size in pixels, signature, a note flag
 * and a list of supported thumbnail widths. It is filled either from a provider cursor row or from
 * a detailed JSON snap, and travels between components as a Parcelable. Posting uses three
 * separate JSON pieces: device state, image data and coordinates. A cloud path for a given width
 * is formed by prefixing the file name with the width and an underscore.
 */
package com.sytedor.fridaybase.snaps;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.utils.SystemEventUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSnap extends WrapperBase {

    private int mImageId;

    private String mCloudPath;

    private String mImageUrl;

    private String mName;

    private String mMimeType;

    private long mLength;

    private String mImageSignature;

    /**
     * Sorted ascending when read from a cursor, but kept in server order, and possibly cut short,
     * when read from detailed JSON; may also be set to null.
     */
    private List<Integer> mSupportedImageSize = new ArrayList<Integer>();

    public String getImageSignature() {
        return mImageSignature;
    }

    public void setImageSignature(String mImageSignature) {
        this.mImageSignature = mImageSignature;
    }

    /**
     * Defaults to 0 and is posted as noted_photo.
     */
    private int mIsNoteImage = 0;

    private int mImageHeight;

    private int mImageWidth;

    public ImageSnap(long timestamp) {
        super(timestamp);
    }

    /**
     * Field order must match writeToParcel exactly; the superclass part is read first.
     */
    public ImageSnap(Parcel in) {
        super(in);
        mImageId = in.readInt();
        mImageUrl = in.readString();
        mName = in.readString();
        mCloudPath = in.readString();
        mMimeType = in.readString();
        mLength = in.readLong();
        mImageSignature = in.readString();
        // readList appends to the list created by the field initializer.
        in.readList(mSupportedImageSize, Integer.class.getClassLoader());
        mIsNoteImage = in.readInt();
        mImageHeight = in.readInt();
        mImageWidth = in.readInt();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mImageId);
        dest.writeString(mImageUrl);
        dest.writeString(mName);
        dest.writeString(mCloudPath);
        dest.writeString(mMimeType);
        dest.writeLong(mLength);
        dest.writeString(mImageSignature);
        dest.writeList(mSupportedImageSize);
        dest.writeInt(mIsNoteImage);
        dest.writeInt(mImageHeight);
        dest.writeInt(mImageWidth);

    }

    public static final Parcelable.Creator<ImageSnap> CREATOR =
            new Parcelable.Creator<ImageSnap>() {
                @Override
                public ImageSnap createFromParcel(Parcel source) {
                    return new ImageSnap(source);
                }

                @Override
                public ImageSnap[] newArray(int size) {
                    return new ImageSnap[size];
                }
            };

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public int groupCount() {
        return 1;
    }

    @Override
    public int getChildType() {
        return 4;
    }

    /*
     *  create JSONObject for Post battery state, phone profile and noted_photo flag
     */
    public JSONObject getUserdataForPost(Context context) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            if (SystemEventUtils.getLastPowerEvent(mTimeStamp, context) != -1) {
                obj.put("battery_state", SystemEventUtils.getLastPowerEvent(mTimeStamp, context));
            }
            if (SystemEventUtils.getCurrentDeviceProfile(context, mTimeStamp) != -1) {
                obj.put("phone_profile", SystemEventUtils.getCurrentDeviceProfile(context, mTimeStamp));
            }
            obj.put("timestamp", mTimeStamp);
            obj.put("noted_photo", mIsNoteImage);
        } catch (JSONException e) {
            e.printStackTrace();
            obj = null;
        }

        return obj;
    }

    /*
     * get json for image post data
     */
    public JSONObject getImageDataForPost() {
        JSONObject obj = null;

        try {
            obj = new JSONObject();

            obj.put("name", mName);
            obj.put("width", mImageWidth);
            obj.put("height", mImageHeight);
            obj.put("image_id", mImageId);
            obj.put("local_path", mImageUrl);
            obj.put("signature", mImageSignature);

        } catch (JSONException e) {
            e.printStackTrace();
            obj = null;
        }

        return obj;
    }

    /*
     * Get json for location post data
     */
    public String getLocationForImagePost() {

        try {
            JSONObject locj = new JSONObject();
            if (mLocationSnap != null) {
                locj.put("latitude", mLocationSnap.getLatitude());
                locj.put("longitude", mLocationSnap.getLongitude());
                return locj.toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void writeChanges(Context context) throws JSONException {

    }

    public int getImageId() {
        return mImageId;
    }

    public void setImageId(int mImageId) {
        this.mImageId = mImageId;
    }

    public String getLocalUrl() {
        return mImageUrl;
    }

    public void setLocalUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getCloudPath() {
        return mCloudPath;
    }

    /**
     * A size of 0 or -1 returns the stored path unchanged; any other size is put in front of the
     * last path segment, so "a/b/photo.jpg" with 320 becomes "a/b/320_photo.jpg". The stored path
     * must contain a "/".
     */
    public String getCloudPath(int size) {
        return (size == 0 || size == -1) ? mCloudPath :
                ((mCloudPath.substring(0, mCloudPath.lastIndexOf("/")) +
                        "/" + size + "_" + mCloudPath.substring(mCloudPath.lastIndexOf("/") + 1)));


    }

    public void setCloudPath(String mCloudPath) {
        this.mCloudPath = mCloudPath;
    }

    public int getHeight() {
        return mImageHeight;
    }

    public void setHeight(int mImageHeight) {
        this.mImageHeight = mImageHeight;
    }

    public int getWidth() {
        return mImageWidth;
    }

    public void setWidth(int mImageWidth) {
        this.mImageWidth = mImageWidth;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mMimeType) {
        this.mMimeType = mMimeType;
    }

    public long getLength() {
        return mLength;
    }

    public void setLength(long mLength) {
        this.mLength = mLength;
    }

    public int getIsNoteImage() {
        return mIsNoteImage;
    }

    public void setIsNoteImage(int isNoteImage) {
        this.mIsNoteImage = isNoteImage;
    }

    @Override
    public void extractFromCursor(Context context, Cursor cursor) {
        super.extractFromCursor(context, cursor);
        setImageId(cursor.getInt(cursor
                .getColumnIndex("extra_int1")));
        setName(cursor.getString(cursor
                .getColumnIndex("extra_1")));
        setLocalUrl(cursor.getString(cursor
                .getColumnIndex("extra_2")));
        setCloudPath(cursor.getString(cursor
                .getColumnIndex("extra_3")));

        if (context.getPackageName().equals("com.sytedor.dejavu")) {
            String sizelist = cursor.getString(cursor.getColumnIndex("imagesize"));
            if (sizelist != null) {
                JSONArray array;
                try {
                    array = new JSONArray(sizelist);
                    // For example, "[640,160,320]" becomes [160, 320, 640]. An empty array or
                    // unparsable text sets the list to null, and a null column leaves the list
                    // unchanged.
                    if (array.length() > 0) {
                        ArrayList<Integer> sizes = new ArrayList<Integer>();
                        for (int i = 0; i < array.length(); i++) {

                            sizes.add(array.getInt(i));

                        }
                        Collections.sort(sizes);
                        setSupportedImageSize(sizes);
                    } else {
                        setSupportedImageSize(null);
                    }
                } catch (JSONException e) {
                    setSupportedImageSize(null);
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void extractSnapDetail(Context context, WeakReference<JSONObject> detailedSnap) throws JSONException {
        setLocalUrl(detailedSnap.get().getJSONObject("image_data").getString("local_path"));
        setWidth(detailedSnap.get().getJSONObject("image_data").getInt("width"));
        setHeight(detailedSnap.get().getJSONObject("image_data").getInt("height"));
        setSignature(detailedSnap.get().getJSONObject("data").getString("signature"));

        if (detailedSnap.get().getJSONObject("data").has("battery_state"))
            setBatteryState(detailedSnap.get().getJSONObject("data").getInt("battery_state"));
        if (detailedSnap.get().getJSONObject("data").has("phone_profile"))
            setPhoneProfile(detailedSnap.get().getJSONObject("data").getInt("phone_profile"));

        setImageId(detailedSnap.get().getJSONObject("image_data").getInt("image_id"));
        setName(detailedSnap.get().getJSONObject("image_data").getString("name"));
        if (detailedSnap.get().has("location"))
            setLocation(new LocationSnap(detailedSnap.get().getJSONObject("location").getString("address"),
                    detailedSnap.get().getJSONObject("location").getString("venue_name"),
                    (float) detailedSnap.get().getJSONObject("location").getDouble("latitude"),
                    (float) detailedSnap.get().getJSONObject("location").getDouble("longitude")));
        else {
            setLocation(new LocationSnap(context.getString(R.string.no_location), context.getString(R.string.no_location), -1, -1));
        }
        if (detailedSnap.get().getJSONObject("image_data").has("supported_size")) {
            // pick the first supported size that fits the screen width
            int size = 0;
            mSupportedImageSize = new ArrayList<Integer>();
            for (int i = 0; i < detailedSnap.get().getJSONObject("image_data").getJSONArray("supported_size").length(); i++) {
                mSupportedImageSize.add(detailedSnap.get().getJSONObject("image_data").getJSONArray("supported_size").getInt(i));
                if (mSupportedImageSize.get(i) <= context.getResources().getDisplayMetrics().widthPixels && mSupportedImageSize.get(i) > 0) {
                    size = mSupportedImageSize.get(i);
                    break;
                }
            }
            String path = detailedSnap.get().getJSONObject("image_data").getString("cloud_path");
            if (size != 0) {
                setCloudPath(
                        (path.substring(0, path.lastIndexOf("/")) +
                                "/" + size + "_" + path.substring(path.lastIndexOf("/") + 1)));


            } else {
                setCloudPath(path);
            }
        } else {
            setCloudPath(detailedSnap.get().getJSONObject("image_data").getString("cloud_path"));
        }

        if (detailedSnap.get().has("tag"))
            extractTags(context, detailedSnap.get().getJSONObject("tag"));

    }

    @Override
    public boolean isGroup() {
        return false;
    }

    public List<Integer> getSupportedImageSize() {
        return mSupportedImageSize;
    }

    public void setSupportedImageSize(ArrayList<Integer> supportedImageSize) {
        // Keeps the given reference; null is accepted and is what the cursor path sets on empty or
        // bad data.
        this.mSupportedImageSize = supportedImageSize;
    }
}
