package com.sytedor.dialer.ui.subfeature;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.sytedor.dialer.assist.DappNote;
import com.sytedor.fridaybase.provider.IProviderHelper;
import com.sytedor.fridaybase.provider.BaseProvider;
import com.sytedor.phnoutils.PhNoUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads note rows from the provider, groups them by the number id from PhNoUtils, and sorts each
 * group's notes by edit time.
 */
public class NotesLoader extends AsyncTaskLoader<List<NoteGroup>> {
    
    
    @SuppressWarnings("hiding")
    public static final String TAG = "FridayLoader";
    
    List<NoteGroup> mNotes;
    Context mContext;
    final ForceLoadContentObserver mObserver;
    
    final Uri CONTENT_URI;


	final String mQuery;


    /* Runs on a worker thread */
    @Override
    public List<NoteGroup> loadInBackground() {
    	
    	Cursor cursor;
        if (mQuery == null) {
	    	cursor = mContext.getContentResolver().query(CONTENT_URI,
	                null, null, null, "phone ASC");
        }else{
        	
        	// The filter is spliced into single-quoted LIKE literals, so quotes are stripped to
        	// keep each literal closed. Surrounding spaces are trimmed.
        	String query = mQuery.trim().replaceAll("'", "");
            
            
            // Substring match on note text, name or phone.
            String selection = "note LIKE '%" + query + "%' OR "
                    + "name LIKE '%" + query + "%' OR "
                    + "phone LIKE '%" + query + "%' ";
        	
        	cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, null, "phone ASC");
        }
        
        List<NoteRow> dns = null;
        PhNoUtils phNoUtils = PhNoUtils.getInstance();
        // A null or empty cursor leaves dns null, and the result is an empty list.
        if (cursor != null && cursor.moveToFirst()) {
        	dns = new ArrayList<NoteRow>(cursor.getCount());
        	do {
        		 NoteRow dn = new NoteRow();
        		 dn.extractFromCursor(cursor, phNoUtils);
        		 dns.add(dn);
        	} while (cursor.moveToNext());
        }
        
        if (cursor != null) {
        	cursor.close();
        }
        
        List<NoteGroup> notes = new ArrayList<NoteGroup>();
        
        if (dns != null) {
        	 //--- Sort by id
            Collections.sort(dns, new Grouper());
          //--- num_id of the group currently being filled
            long num_id = -1;
            for (NoteRow dn : dns) {
            	// Rows whose number yields id -1 are dropped and never grouped.
            	if (dn.num_id == -1) {
            		continue;
            	}
            	//--- we have different numbers
            	if (num_id != dn.num_id) {
            		num_id = dn.num_id;
            		// The group keeps the raw number string of the first row that has its id.
            		NoteGroup ng = new NoteGroup(dn.number, new ArrayList<DappNote>(4));
            		ng.getNotes().add(dn.getNote());
            		notes.add(ng);
            	}else {
            		NoteGroup ng = notes.get(notes.size() - 1);
            		ng.getNotes().add(dn.getNote());
            	}
            }
            dns.clear();
        }
        //--- Now sort the notes by date/time
        sorter cmp = new sorter();
        
        for (NoteGroup ng : notes) {
            // Ascending by lastEditedTsp, so older notes come first in each group.
            Collections.sort(ng.getNotes(), cmp);
		}
        
        // Re-registered after every load. Unregistering first means the observer is registered
        // only once, and any change under the uri forces a reload.
        registerContentObserver(mObserver);
        
        return notes;
    }

    
    void registerContentObserver(ContentObserver observer) {
        mContext.getContentResolver().unregisterContentObserver(observer);
        mContext.getContentResolver().registerContentObserver(CONTENT_URI, true, observer);
    }
    
    public NotesLoader(Context context) {
        this(context, null);
    }

    public NotesLoader(Context context, String query){
        super(context);
        mContext = context;
        mObserver = new  ForceLoadContentObserver();
        // The application context must implement IProviderHelper, or this cast throws.
        CONTENT_URI = ((IProviderHelper)context.getApplicationContext()).getContentUri(BaseProvider.DIALAPP_NOTES);
        mQuery = query;
    }


    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override public void deliverResult(List<NoteGroup> notes) {
        if (isReset()) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            if (notes != null) {
            	notes.clear();
            }
        } else {
            List<NoteGroup> oldData = mNotes;
            mNotes = notes;

            if (isStarted()) {

                super.deliverResult(notes);
            }

            // At this point we can release the resources associated with
            // 'oldData' if needed; now that the new result is delivered we
            // know that it is no longer in use.
            if (oldData != null && oldData != notes) {
            	oldData.clear();
            }
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override protected void onStartLoading() {
        if (mNotes != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mNotes);
        }

        // Reloads when the content changed since the last load or no result exists yet.
        if (takeContentChanged() || mNotes == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }

    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override public void onCanceled(List<NoteGroup> notes) {
        if (isReset()) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
        }
        if (notes != null) {
        	notes.clear();
        }
     }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'mNotes' if needed.
        if (mNotes != null) {
        	mNotes.clear();
        }
        mNotes = null;
        mContext.getContentResolver().unregisterContentObserver(mObserver);
        
       
    }

    @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer,
            String[] args) {
        super.dump(prefix, fd, writer, args);
        writer.print(prefix);
        writer.print("mCursor=");
        writer.println(mNotes);
        writer.print(prefix);
        writer.print("mContentChanged=");
        
    }

    private class sorter implements Comparator<DappNote> {

		@Override
		public int compare(DappNote lhs, DappNote rhs) {
			return lhs.lastEditedTsp > rhs.lastEditedTsp ? 1 : lhs.lastEditedTsp < rhs.lastEditedTsp ? -1 : 0;
		}
    	
    }
    
    
    /**
     * A note row carrying the phone string and its num_id for grouping. getNote returns the row
     * itself.
     */
    private class NoteRow extends DappNote {
    
    	long num_id;
    	
    	String number;
    	
		public DappNote getNote() {
			return this;
		}
		
		public void extractFromCursor(Cursor c, PhNoUtils phNoUtils) {
			number = c.getString(c.getColumnIndex("phone"));
			// Grouping uses this id, not the raw phone string.
			num_id = phNoUtils.getNumId(number);
			extractFromCursor(c);
			
		}
		
    }
    
    private class Grouper implements Comparator<NoteRow> {

		@Override
		public int compare(NoteRow lhs, NoteRow rhs) {
			// Ascending by num_id; equal ids compare as 0.
			return lhs.num_id == rhs.num_id ? 0 : lhs.num_id > rhs.num_id ? 1 : -1;
		}
    	
    }
}
