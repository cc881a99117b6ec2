/*
 * Reads and writes notes tied to one phone number through a content provider. The constructor
 * normalizes the number, resolves the notes URI and takes contact info either from the caller or
 * from ContactInfoCache. getNotes queries matching rows newest first, and addNote passes the
 * insert to DialappIntentService rather than writing directly. The static deleteNote and editNote
 * work on a row id alone, run synchronously and report whether any row was changed.
 */
package com.sytedor.dialer.assist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sytedor.dialer.interfaces.INoteInterface;
import com.sytedor.dialer.service.DialappIntentService;
import com.sytedor.fridaybase.provider.IProviderHelper;
import com.sytedor.fridaybase.provider.BaseProvider;
import com.sytedor.phnoutils.PhNoUtils;

import java.util.ArrayList;
import java.util.List;

public class NotesHelper implements INoteInterface
{
     /**
     * Helper context
     */
    Context mContext;
 
    /**
     * Cached normalized number
     */
    String mNumber;
 
    
    /**
     * Cached contact info
     */
    ContactInfo mInfo;
 
    /**
     * Cached content uri note
     */
    private final Uri NOTEURI;
 
 
    public NotesHelper(Context c, String number, ContactInfo info)
    {
        mContext = c;
        // Every later query and insert uses this normalized string, so stored notes and lookups
        // share the same number form.
        mNumber = PhNoUtils.getInstance().getNumberComponents(number).toString();
        
        NOTEURI = ((IProviderHelper) mContext.getApplicationContext()).getContentUri(BaseProvider.DIALAPP_NOTES);
 
        // The cache is only consulted when no info is passed in, and it is keyed by the normalized
        // number; addNote still tolerates a null mInfo.
        mInfo = (info == null) ? ContactInfoCache.getInstance(c).getContactInfo(
                                mNumber, true) : info;
        
    }
 
    @Override
    public List<DappNote> getNotes() {
        // The leading wildcard in the argument makes this a suffix match, so any stored phone
        // value ending with the id from getNumId is returned.
        String selection = "phone LIKE ?";
        String[] selectionArgs = new String[] { "%" + PhNoUtils.getInstance().getNumId(mNumber) };
        Cursor c = mContext.getContentResolver().query(NOTEURI, null, selection, selectionArgs,
                "modified_tsp DESC");
        // The list is sized from the cursor count, and a null cursor simply yields an empty list.
        List<DappNote> notes = new ArrayList<DappNote>((c == null) ? 1 : c.getCount());
        if (c != null && c.moveToFirst()) {
            do {
                DappNote n = new DappNote();
                // The DappNote fills itself from the cursor's current row, so this must run before
                // moveToNext advances it.
                n.extractFromCursor(c);
                notes.add(n);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return notes;
    }
 
    @Override
    public void addNote(String note) {
        ContentValues cv = new ContentValues();
        cv.put("phone", mNumber);
        cv.put("name", (mInfo != null ? mInfo.name : null));
        cv.put("note", note);
        // Created and modified get the same timestamp, so a new note sorts by its creation time in
        // getNotes until it is edited.
        long tsp = System.currentTimeMillis();
        cv.put("created_tsp", tsp);
        cv.put("modified_tsp", tsp);
        // The insert happens later inside the service, so a getNotes call made right after this
        // may not yet see the new note.
        mContext.startService(DialappIntentService.createInsertIntent(mContext, NOTEURI,
                    cv));
    }
 
    /**
     * The id is concatenated into the where clause; the result is true when at least one row was
     * deleted.
     */
    public static boolean deleteNote(Context c, long id) {
        int cnt = c.getContentResolver().delete(
                ((IProviderHelper) c.getApplicationContext()).getContentUri(
                        125), "_id = "
                        + id, null);
        return cnt != 0;
    }

    
    /**
     * Besides replacing the text, this refreshes modified_tsp, which moves the edited note to the
     * top of the getNotes order.
     */
    public static boolean editNote(Context c, long id, String newNote) {
        ContentValues cv = new ContentValues();
        cv.put("note", newNote);
        cv.put("modified_tsp", System.currentTimeMillis());
        int cnt = c.getContentResolver().update(
                ((IProviderHelper) c.getApplicationContext()).getContentUri(
                        125), cv, "_id = "
                        + id, null);
        return cnt != 0;
    }
 
	@Deprecated
	public static void indexContactIds(final Context context) {
	}

}
