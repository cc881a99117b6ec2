/*
 * Card for one phone contact, built from an entry in the instincts calls array. Instincts passes
 * each entry with a blacklist of number ids, and the card adds itself to the shared list only when
 * its number is not blacklisted. The counts and the time range come from the JSON. The display
 * name, photo and latest interaction time are filled from the device's contacts and call log when
 * available.
 */
package com.sytedor.fridaybase.cards;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.Contacts;
import com.sytedor.fridaybase.utils.ImageMusicUtils;
import com.sytedor.phnoutils.PhNoUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallCard extends BaseCard {

    public Uri mContactImage;
    public String mContactName;
    public String mPhoneNumber;
    public String mFridayId;
    public int mCallCount;
    public int mMailCount;
    public int mSmsCount;
    public int mImageCount;
    public long mLatestTs;
    public long mFromTs;
    public long mToTs;

    @Override
    public int getType() {
        return TYPE.CALL;
    }

    @Override
    public void extractFromCursor(Context applicationContext, Cursor cursor, List<BaseCard> list) throws JSONException {

    }

    /**
     * Two call cards are equal when their phone numbers match, regardless of the other fields.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof CallCard) {
            return ((CallCard) o).mPhoneNumber.equals(mPhoneNumber);
        } else {
            return false;
        }
    }

    /**
     * phone, friday_id, timestamp_start and timestamp_end are required, and org.json throws
     * JSONException if any is absent. phone is read before the blacklist check, so even a
     * blacklisted entry without it throws. call, mail, sms and image counts default to 0.
     */
    public void extractFromInstincts(Context context, JSONObject jsonObject, List<BaseCard> baseCardList, List<Long> blackList) throws JSONException {
        mPhoneNumber = jsonObject.getString("phone");
        // The number is normalised to a numeric id, and blacklist holds ids made the same way from
        // the contact blacklist, so different spellings of one number can match.
        if (!blackList.contains(PhNoUtils.getInstance().getNumId(mPhoneNumber))) {
            if (jsonObject.has("name"))
                mContactName = jsonObject.getString("name");
            else {
                final Contacts temp = AppUtils.getNameFromPhonenumber(context, mPhoneNumber);
                if (temp != null) {
                   mContactName = temp.name;
                }
            }


            mContactImage = ImageMusicUtils.getPhotoUri(context, mPhoneNumber);

            mFridayId = jsonObject.getString("friday_id");
            mCallCount = (jsonObject.has("call")) ? jsonObject.getInt("call") : 0;
            mMailCount = (jsonObject.has("mail")) ? jsonObject.getInt("mail") : 0;
            mSmsCount = (jsonObject.has("sms")) ? jsonObject.getInt("sms") : 0;
            mImageCount = (jsonObject.has("image")) ? jsonObject.getInt("image") : 0;
            mFromTs = jsonObject.getLong("timestamp_start");
            mToTs = jsonObject.getLong("timestamp_end");
            // Defaults to -1 when absent. The call-log time on the next lines replaces it whenever
            // any matching call exists.
            mLatestTs = (jsonObject.has("latest_timestamp")) ? jsonObject.getLong("latest_timestamp") : -1;

            long temp = getLastInteractedTimestamp(context, mPhoneNumber);
            if (temp != -1)
                mLatestTs = temp;
            baseCardList.add(this);
        }


    }

    /**
     * Matches by substring with LIKE, so a stored number such as +441234 matches a query for 1234.
     * Rows are sorted newest first, so the first row holds the most recent call date. Returns -1
     * when no call matches.
     */
    private long getLastInteractedTimestamp(final Context applicationContext, final String phoneNumber) {
        long time = -1;
        final Cursor cursor = applicationContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.DATE},
                CallLog.Calls.NUMBER + " LIKE ? ",
                new String[]{"%" + phoneNumber + "%"},
                CallLog.Calls.DATE + " DESC");
        if (cursor != null && cursor.moveToFirst()) {
            time = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
            cursor.close();
        }
        if (cursor != null)
            cursor.close();
        return time;
    }
}
