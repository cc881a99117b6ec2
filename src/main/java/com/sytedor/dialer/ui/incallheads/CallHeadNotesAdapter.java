/*
 * A list adapter for one number's notes. mNoteLoader fetches notes on a background thread through
 * the features object given to setData, then posts the list to changeData on mHandler's thread. A
 * ContentObserver registered on the notes URI in the constructor reruns the loader on each change,
 * and destroy unregisters it. getView binds each note's text and last-edited time.
 */
package com.sytedor.dialer.ui.incallheads;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.DappNote;
import com.sytedor.dialer.ui.assist.TRes;
import com.sytedor.dialer.ui.viewholders.NoteListItemViews;
import com.sytedor.fridaybase.provider.IProviderHelper;
import com.sytedor.fridaybase.provider.BaseProvider;

import java.util.ArrayList;
import java.util.List;

class CallHeadNotesAdapter extends DexBaseAdapter{
    final int mPrimaryTextColor;
    final int mSecondaryTextColor;
    ICallHeadFeatures mFeatures;
    LayoutInflater mInflater;
    /**
     * changeData replaces this list outright and may set it to null. getCount then reports 0, so
     * getItem and getView are not asked for rows.
     */
    List<DappNote> mNotes = new ArrayList<>(10);
    /**
     * Handler() binds to the looper of the thread that builds the adapter; that thread must have a
     * looper or the constructor throws.
     */
    Handler mHandler = new Handler();
    // Reloads the notes whenever the notes content changes
    ContentObserver mObserver = new ContentObserver(null){
        @Override
        public void onChange(boolean selfChange) {
            // Each change starts a new loader thread. Rapid changes can load at the same time, and
            // whichever load posts last decides the list shown.
            new Thread(mNoteLoader).start();
            super.onChange(selfChange);
        }
    };
    // Loads notes off the main thread and applies them on the handler's thread
    Runnable mNoteLoader = new Runnable() {
        @Override
        public void run() {
            // Does nothing until setData has set mFeatures; setData then loads the notes itself.
            final ICallHeadFeatures features = mFeatures;
            if(features==null)return;
            final List<DappNote> notes = features.getNotes();
            // The swap happens on the handler's thread, so mNotes and the notify calls are touched
            // only there.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    changeData(notes);
                }
            });
        }
    };

    public CallHeadNotesAdapter(Context context) {
        super(context);
        // The application object must implement IProviderHelper or this cast fails. With
        // notifyForDescendants set to false, only changes to this exact URI are reported.
        context.getContentResolver().registerContentObserver(((IProviderHelper)context.getApplicationContext()).getContentUri(BaseProvider.DIALAPP_NOTES), false, mObserver);
        TRes tRes = TRes.getInstance(context);
        mPrimaryTextColor = context.getResources().getColor(tRes.TC_PRIMARY);
        mSecondaryTextColor = context.getResources().getColor(tRes.TC_SECONDARY);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void destroy() {
        mContext.getContentResolver().unregisterContentObserver(mObserver);
        super.destroy();
    }

    @Override
    public boolean showScroller(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return mNotes == null ? 0 : mNotes.size();
    }

    @Override
    public DappNote getItem(int position) {
        return mNotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoteListItemViews vs;
        // A new row has its background cleared and its text colours set once, and its holder is
        // stored in the tag. A recycled row reuses that holder and only rebinds text and date.
        if(convertView==null){
            convertView = mInflater.inflate(R.layout.note_detail_history_item,parent,false);
            convertView.setBackgroundResource(0);
            vs = NoteListItemViews.fromView(convertView, false);
            vs.dateTextView.setTextColor(mPrimaryTextColor);
            vs.noteTextView.setTextColor(mSecondaryTextColor);
            convertView.setTag(vs);
        }else{
            vs = (NoteListItemViews) convertView.getTag();
        }
        DappNote note = mNotes.get(position);
        vs.noteTextView.setText(note.note);
        vs.setDate(note.lastEditedTsp);
        return convertView;
    }

    private void changeData(List<DappNote> notes) {
        // An equal list, compared element by element in order, causes no notify. A null list
        // clears the old one and invalidates the view instead of refreshing it.
        if(notes==null || !notes.equals(mNotes)){
            if(mNotes!=null)mNotes.clear();
            mNotes = notes;
            if(mNotes!=null){
                notifyDataSetChanged();
            }else{
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Stores the features first so the loader thread started next can read them.
     */
    public void setData(ICallHeadFeatures f) {
        mFeatures = f;
        new Thread(mNoteLoader).start();
    }
}
