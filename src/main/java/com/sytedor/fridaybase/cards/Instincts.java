/*
 * Expands the instincts object in a provider row's value column into several cards appended to one
 * list: a CallCard per calls entry, a LocationPredictCard per locations entry, and one SongCard
 * for the song array, in that order. Before each section it queries the blacklist table. A row
 * carrying the section's card type skips the whole section; otherwise an item-level blacklist
 * (contact numbers or venue names) is loaded and passed to each card, which decides whether to add
 * itself.
 */
package com.sytedor.fridaybase.cards;

import android.content.Context;
import android.database.Cursor;

import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.provider.BaseProvider;
import com.sytedor.phnoutils.PhNoUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Instincts extends BaseCard {
    @Override
    public void extractFromCursor(Context applicationContext, Cursor cursor, List<BaseCard> list) throws JSONException {
        if (cursor != null) {
            final SoftReference<JSONObject> main = new SoftReference<>(new JSONObject(cursor.getString(cursor.getColumnIndex("value"))));
            // Rows without an instincts object produce no cards. A value that is not valid JSON
            // throws from the constructor above.
            if (main == null || main.get() == null || !main.get().has(BaseConstants.ExtractJsonBaseConstants.INSTINCTS) ||
                    main.get().getJSONObject(BaseConstants.ExtractJsonBaseConstants.INSTINCTS) == null) {
                return;
            }

            final JSONObject instincts = main.get().getJSONObject(BaseConstants.ExtractJsonBaseConstants.INSTINCTS);
            if (instincts.has("calls")) {
                final Cursor blackListCur = applicationContext.getContentResolver().query(((BaseApplication)applicationContext.getApplicationContext()).getContentUri(BaseProvider.BLACK_LIST),
                        new String[]{"type"},
                        "type = ? ",
                        new String[]{String.valueOf(BLACKLISTTYPE.CALL)},
                        null);


                // A CALL-type blacklist row (code 1) disables all call cards.
                if (blackListCur != null && blackListCur.moveToFirst()) {
                    blackListCur.close();
                } else {
                    if (blackListCur != null)
                        blackListCur.close();

                    Cursor blacklistCurContact = applicationContext.getContentResolver().query(((BaseApplication)applicationContext.getApplicationContext()).getContentUri(BaseProvider.BLACK_LIST),
                            new String[]{"phone", "type"},
                            "type = ? ",
                            new String[]{String.valueOf(BLACKLISTTYPE.CONTACT)},
                            null);
                    // Holds numeric ids from PhNoUtils rather than raw strings, so CallCard can
                    // compare them with the id of its own number.
                    final ArrayList<Long> blacklist = new ArrayList<>();
                    if (blacklistCurContact != null && blacklistCurContact.moveToFirst()) {
                        do {
                            blacklist.add(PhNoUtils.getInstance().getNumId(blacklistCurContact.getString(blacklistCurContact.getColumnIndex("phone"))));
                        } while (blacklistCurContact.moveToNext());
                    }

                    if (blacklistCurContact != null)
                        blacklistCurContact.close();
                    // The calls array is looked up again on each pass and for each element. A
                    // JSONException from any entry stops the loop, leaving earlier cards in the
                    // list.
                    for (int i = 0; i < instincts.getJSONArray("calls").length(); i++) {

                        CallCard call = new CallCard();
                        call.extractFromInstincts(applicationContext, instincts.getJSONArray("calls").getJSONObject(i), list, blacklist);
                    }
                }
            }


            if (instincts.has("locations")) {
                final Cursor blackListCur = applicationContext.getContentResolver().query(((BaseApplication)applicationContext.getApplicationContext()).getContentUri(BaseProvider.BLACK_LIST),
                        new String[]{"type"},
                        "type = ? ",
                        new String[]{String.valueOf(BLACKLISTTYPE.LOCATION_PREDICT)},
                        null);


                // A LOCATION_PREDICT-type row (code 4) disables all predicted-location cards.
                if (blackListCur != null && blackListCur.moveToFirst()) {
                    blackListCur.close();
                } else {

                    if (blackListCur != null)
                        blackListCur.close();

                    Cursor blacklistCurVenue = applicationContext.getContentResolver().query(((BaseApplication)applicationContext.getApplicationContext()).getContentUri(BaseProvider.BLACK_LIST),
                            new String[]{"venue_name", "type"},
                            "type = ? ",
                            new String[]{String.valueOf(BLACKLISTTYPE.VENUE_NAME)},
                            null);
                    // Venue names are kept as the strings stored in the table and passed to each
                    // LocationPredictCard for its own filtering.
                    final ArrayList<String> blacklistVenue = new ArrayList<>();
                    if (blacklistCurVenue != null && blacklistCurVenue.moveToFirst()) {
                        do {
                            blacklistVenue.add(blacklistCurVenue.getString(blacklistCurVenue.getColumnIndex("venue_name")));
                        } while (blacklistCurVenue.moveToNext());
                    }

                    if (blacklistCurVenue != null)
                        blacklistCurVenue.close();

                    for (int i = 0; i < instincts.getJSONArray("locations").length(); i++) {

                        LocationPredictCard locationPredictCard = new LocationPredictCard();
                        locationPredictCard.extractFromInstincts(applicationContext, instincts.getJSONArray("locations").getJSONObject(i), list, blacklistVenue);
                    }
                }
            }


            if (instincts.has("song")) {
                final Cursor blackListSongCur = applicationContext.getContentResolver().query(((BaseApplication)applicationContext.getApplicationContext()).getContentUri(BaseProvider.BLACK_LIST),
                        new String[]{"type"},
                        "type = ? ",
                        new String[]{String.valueOf(BLACKLISTTYPE.SONG)},
                        null);

                // A SONG-type row (code 6) disables the song card. Otherwise a single SongCard
                // receives the whole song array.
                if (blackListSongCur != null && blackListSongCur.moveToFirst()) {
                    blackListSongCur.close();
                } else {
                    if (blackListSongCur != null)
                        blackListSongCur.close();
                    SongCard songCard = new SongCard();
                    songCard.extractFromInstincts(applicationContext, instincts.getJSONArray("song"), list);

                }
                if (blackListSongCur != null)
                    blackListSongCur.close();
            }

        }
    }

    @Override
    public int getType() {
        return TYPE.INSTINCTS;
    }
}
