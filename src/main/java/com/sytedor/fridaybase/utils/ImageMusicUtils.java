package com.sytedor.fridaybase.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

/**
 * Image helpers for cards and snaps.
 */
public class ImageMusicUtils {

    /**
     * The photo Uri of the contact that owns the number, or null when the number is unknown, the
     * contact has no photo or the phone book cannot be read.
     */
    public static Uri getPhotoUri(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        Uri photo = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[] { PhoneLookup._ID, PhoneLookup.PHOTO_URI }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String uri = cursor.getString(cursor.getColumnIndex(PhoneLookup.PHOTO_URI));
                if (uri != null) {
                    photo = Uri.parse(uri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photo;
    }
}
