/*
 * Card summarising one commute from the JSON in a provider row's value column. It takes the start
 * and end times, distance, venue name, duration and location count from the commutes object, then
 * builds location cards from its locations array. A blacklist row of the commute type suppresses
 * the card entirely. getTotalTimeString turns the millisecond duration into an hours-and-minutes
 * label.
 */
package com.sytedor.fridaybase.cards;

import android.content.Context;
import android.database.Cursor;

import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.provider.BaseProvider;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Commutes extends BaseCard {
    public long mTimeStampStart;
    public long mTimeStampEnd;
    public String mCurrentVenueName;
    public long mTotalTime;
    public double mDistanceTravelled;
    public List<LocationCard> mLocationList = new ArrayList<>();
    /**
     * Taken from the length of the locations array, or 0 when there is none, and set even though
     * the detailed locations are parsed separately.
     */
    public long mNoofLocations;

    @Override
    public int getType() {
        return TYPE.COMMUTE;
    }

    @Override
    public void extractFromCursor(final Context applicationContext, Cursor cursor, List<BaseCard> list) throws JSONException {


        if (cursor != null) {
            // The value column must hold valid JSON; otherwise the JSONObject constructor throws
            // and the card is not added.
            final SoftReference<JSONObject> main = new SoftReference<>(new JSONObject(cursor.getString(cursor.getColumnIndex("value"))));
            if (main == null || main.get() == null || !main.get().has(BaseConstants.ExtractJsonBaseConstants.COMMUTES) ||
                    main.get().getJSONObject(BaseConstants.ExtractJsonBaseConstants.COMMUTES) == null) {
                return;
            }

            // Any blacklist row whose type is COMMUTE (code 2) means commutes are switched off, so
            // the method returns without adding the card.
            Cursor blackListCur = applicationContext.getContentResolver().query(((BaseApplication)applicationContext.getApplicationContext()).getContentUri(BaseProvider.BLACK_LIST),
                    new String[]{"type"},
                    "type = ? ",
                    new String[]{String.valueOf(BLACKLISTTYPE.COMMUTE)},
                    null);
            if(blackListCur != null && blackListCur.moveToFirst()){
                blackListCur.close();
                return;
            }

            if(blackListCur != null)
                blackListCur.close();

            final SoftReference<JSONObject> commutes = new SoftReference<>(main.get().getJSONObject(BaseConstants.ExtractJsonBaseConstants.COMMUTES));

            // timestamp_start, timestamp_end, the total distance key and venue_name are required,
            // and a missing one throws before the card is added. duration is optional and falls
            // back to -1.
            mTimeStampStart = commutes.get().getLong("timestamp_start");
            mTimeStampEnd = commutes.get().getLong("timestamp_end");
            mDistanceTravelled = commutes.get().getDouble(BaseConstants.ExtractJsonBaseConstants.TOTAL_DISTANCE);
            mNoofLocations = commutes.get().has("locations") ? commutes.get().getJSONArray("locations").length() : 0;
            mCurrentVenueName = commutes.get().getString("venue_name");
            mTotalTime = commutes.get().optLong("duration",-1);
            // The card is added before the locations are parsed, so it stays in the list even if a
            // location entry later throws.
            list.add(this);
            // Re-reads the value column, so the cursor must still point at the same row.
            extractDetailedCommute(applicationContext,cursor);

        }
    }

    /**
     * Returns quietly when there is no locations array. Otherwise it hands each array element,
     * together with mLocationList, to a new LocationCard.
     */
    public void extractDetailedCommute(Context applicationContext, Cursor cursor) throws JSONException {
        if (cursor != null) {
            final SoftReference<JSONObject> main = new SoftReference<>(new JSONObject(cursor.getString(cursor.getColumnIndex("value"))));
            if (main == null || main.get() == null || !main.get().has(BaseConstants.ExtractJsonBaseConstants.COMMUTES) ||
                    main.get().getJSONObject(BaseConstants.ExtractJsonBaseConstants.COMMUTES) == null ||
                    !main.get().getJSONObject(BaseConstants.ExtractJsonBaseConstants.COMMUTES).has("locations")) {
                return;
            }

            final SoftReference<JSONArray> locations = new SoftReference<>(main.get().getJSONObject(BaseConstants.ExtractJsonBaseConstants.COMMUTES).getJSONArray("locations"));
            for (int i = 0; i < locations.get().length(); i++) {
                JSONObject jsonObject = locations.get().getJSONObject(i);

                LocationCard locationCard = new LocationCard();
                locationCard.extractLocationFromJson(applicationContext, jsonObject, mLocationList);
            }

        }
    }


    /**
     * Converts milliseconds to whole seconds and omits any zero part. For example, 5,520,000 ms is
     * 5520 s, giving 1 hour and 1920 s left, which is 32 minutes. Each part ends with a space, so
     * the result ends with a trailing space. Under a minute, or the -1 default, gives an empty
     * string.
     */
    public String getTotalTimeString(Context context) {
        final StringBuilder durationStr = new StringBuilder();
        long duration = mTotalTime/1000;
        if (0 != duration / 3600) {
            // %2d pads single digits with a leading space, which trim then removes.
            durationStr.append(String.format(Locale.getDefault(),"%2d "+context.getString(R.string.s_hrs),duration / 3600).trim());
            durationStr.append(" ");
        }

        if (0 != (duration % 3600) / 60) {
            durationStr.append(String.format(Locale.getDefault(),"%2d "+context.getString(R.string.s_mins),(duration % 3600) / 60).trim());
            durationStr.append(" ");
        }
        return durationStr.toString();
    }
}
