/*
 * Adapts a cursor of notes for one number into rows showing the note text and its last-edited
 * date. getItem builds a DappNote from the row at a position, and both getView and the popup menu
 * use it. A row click opens the note variant of the history menu. Its items either delete the note
 * on a background thread or open the edit dialog in HistoryActivity.
 */
package com.sytedor.dialer.ui.calllog;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.sytedor.adapter.DexCursorAdapter;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.DappNote;
import com.sytedor.dialer.assist.MenuHelper;
import com.sytedor.dialer.assist.NotesHelper;
import com.sytedor.dialer.ui.HistoryActivity;
import com.sytedor.dialer.ui.viewholders.NoteListItemViews;

public class HistoryNoteAdapter extends DexCursorAdapter{
    String mNumber;
    LayoutInflater mInflater;
    Context mContext;

    public HistoryNoteAdapter(Cursor c, Context context) {
        super(context, c);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setExtra(String number)
    {
        mNumber = number;
    }

    public int getCount() {
        return super.getCount();
    }

    public boolean hasStableIds()
    {
        return true;
    }

    /**
     * Moves the shared cursor to position and fills a new DappNote from that row through
     * extractFromCursor.
     */
    public DappNote getItem(int position) {
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalArgumentException("cannot move to position history adapter");
        }
        DappNote dn = new DappNote();
        dn.extractFromCursor(mCursor);
        return dn;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The row position comes from primaryActionView's tag, set in getView. Menu ids other than the
     * two below do nothing.
     */
    private View.OnClickListener mPrimaryClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            final NoteListItemViews vs = (NoteListItemViews)view.getTag();
            PopupMenu popup = new PopupMenu(mContext, view);
            new MenuHelper().getHistoryMenu(popup.getMenu(), true, mContext);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // 123: delete, 122: edit
                    if (item.getItemId() == 123)
                        delete((Integer) vs.primaryActionView.getTag());
                    else if (item.getItemId() == 122) {
                        // Editing casts the adapter's context to HistoryActivity, so this adapter
                        // must be built with that activity as its context.
                        DappNote note = getItem((Integer) vs.primaryActionView.getTag());
                        ((HistoryActivity)mContext).showAddNoteDialog(note);
                    }
                    return true;
                }
            });
            popup.show();
        }
    };


    public View getView(int position, View convertView, ViewGroup parent) {
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalArgumentException("cannot move to position history adapter");
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.note_detail_history_item, parent, false);
            findAndCacheViews(convertView);
        }
        final NoteListItemViews views = (NoteListItemViews) convertView.getTag();
        // getItem moves the cursor to the same row already selected above.
        DappNote clientNote = getItem(position);
        views.primaryActionView.setTag(position);

        views.noteTextView.setText(clientNote.note);
        views.setDate(clientNote.lastEditedTsp);

        return convertView;
    }

    /**
     * Runs only for newly inflated rows. Recycled rows keep their listener and the views cached on
     * their tag.
     */
    private void findAndCacheViews(View view) {
        // Get the view objects for this row
        NoteListItemViews views = NoteListItemViews.fromView(view);

        view.setOnClickListener(mPrimaryClick);

        // Cache the views on the tag of the row.
        view.setTag(views);
    }

    public void delete(final int position)
    {
        // Deletes on a new thread. The row is read from the shared cursor when delete is called,
        // before that thread starts.
        final DappNote dn = getItem(position);
        new Thread(new Runnable() {
            @Override
            public void run() {
                NotesHelper.deleteNote(mContext, dn.row_id);
            }
        }).start();
    }

    public void deleteAll()
    {
    }

    @Override
    public boolean showScroller(int position) {
        return false;
    }
}
