/*
 * Base type for feed cards: each card reports an integer type code and fills itself from a
 * provider cursor row, adding itself to a shared list. Equality compares only the type code, so a
 * list's contains treats any two cards of one type as equal unless a subclass overrides equals.
 */
package com.sytedor.fridaybase.cards;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import org.json.JSONException;

public abstract class BaseCard {
    public long mTimeStamp;

    /**
     * Card type codes 1 to 7, also used in the blacklist table's type column to block a whole card
     * category.
     */
    public static class TYPE {
        public static final int CALL = 1;
        public static final int COMMUTE = 2;
        public static final int LOCATION = 3;
        public static final int LOCATION_PREDICT = 4;
        public static final int INSTINCTS = 5;
        public static final int SONG = 6;
        public static final int SUMMARY = 7;
    }

    /**
     * Extends TYPE so it inherits codes 1 to 7 (for example, BLACKLISTTYPE.COMMUTE is 2) and adds
     * codes 8 to 10 for blocking single contacts, venues or song tracks.
     */
    public static final class BLACKLISTTYPE extends TYPE {

        public static final int CONTACT = 8;
        public static final int VENUE_NAME = 9;
        public static final int SONG_TRACK = 10;

    }


    public abstract int getType();

    /**
     * Implementations parse the cursor's current row and append results to list, so the caller
     * owns the list and the cursor's position.
     */
    public abstract void extractFromCursor(Context applicationContext, Cursor cursor, List<BaseCard> list) throws JSONException;

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof BaseCard) {
            return ((BaseCard) o).getType() == getType();
        } else {
            return false;
        }
    }
}
