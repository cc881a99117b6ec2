/*
 * Builds the action rows offered for a search query: add-to-contact always, plus call and message
 * only when every character is dialable. setSearchQuery starts a background thread for a changed
 * query. run classifies the text, builds the row list and posts it to the given handler. On the
 * handler's thread the list is applied only if the query is still current, so results from older
 * threads are dropped. getView binds each row's icon and label and tags the clickable view with
 * the action id, which mClick then dispatches on, using the current query as the number or text.
 */
package com.sytedor.dialer.ui.assist;

import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.IntentHelper;
import com.sytedor.dialer.ui.CustomDialog;
import com.sytedor.dialer.ui.viewholders.ActionListItemViews;

import java.util.ArrayList;

public class ActionAdapter extends DexBaseAdapter implements Runnable {
    /**
     * Action ids are string resource ids, used both as row labels and as switch keys in getView
     * and mClick.
     */
    public static final int ACTION_ADD_TO_CONTACT = R.string.recentCalls_addToContact;
    public static final int ACTION_CALL = R.string.sfc_call;
    public static final int ACTION_SMS = R.string.sfc_message;

    boolean mShowIfDialableOnly = false;
    boolean mIsDialable;
    String mQuery;
    Handler mHandler;
    /**
     * Each entry is an action id followed by its icon resource.
     */
    ArrayList<Integer[]> mActions = new ArrayList<Integer[]>(6);
    LayoutInflater mInflater;

    public ActionAdapter(Context context, Handler handler) {
        super(context);
        mInflater = LayoutInflater.from(context);
        mHandler = handler;
    }

    public void setSearchQuery(String query) {
        // Repeating the same query starts no thread. Setting null after a non-null query starts a
        // thread that does nothing, and getCount then reports zero.
        if (mQuery == null || !mQuery.equals(query)) {
            mQuery = query;
            new Thread(this).start();
        }
    }

    @Override
    public int getCount() {
        // No rows are shown until a query has been set.
        return mQuery != null && mActions != null ? mActions.size() : 0;
    }

    public void showActionsIfDialableOnly(boolean showable) {
        mShowIfDialableOnly = showable;
    }

    @Override
    public Integer[] getItem(int position) {
        return mActions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActionListItemViews vheader;
        // Views are only reused when their tag is an ActionListItemViews holder. The click
        // listener is attached once, at inflation.
        if (convertView == null || !(convertView.getTag() instanceof ActionListItemViews)) {
            convertView = mInflater.inflate(R.layout.listitem_action, parent, false);
            vheader = ActionListItemViews.fromView(convertView);
            convertView.setTag(vheader);
            vheader.primaryActionView.setOnClickListener(mClick);
        }
        vheader = (ActionListItemViews) convertView.getTag();
        final Integer[] obj = getItem(position);
        vheader.image.setImageResource(obj[1]);
        // The action id on the tag is what mClick reads to pick the action.
        vheader.primaryActionView.setTag(obj[0]);
        switch (obj[0]) {
            case ACTION_ADD_TO_CONTACT:
            case ACTION_CALL:
            case ACTION_SMS:
                vheader.nameTextView.setText(mContext.getString(obj[0]));
                break;
        }
        return convertView;
    }

    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer ident = (Integer) v.getTag();
            switch (ident) {
                case ACTION_ADD_TO_CONTACT:
                    // A dialable query is passed in the second argument and any other text in the
                    // third.
                    if (mIsDialable) {
                        CustomDialog.showAddContactDialog(mContext, mQuery, null);
                    } else {
                        CustomDialog.showAddContactDialog(mContext, null, mQuery);
                    }
                    break;
                case ACTION_SMS:
                    // Failures to start the messaging or call activity show a toast instead of
                    // propagating.
                    try {
                        mContext.startActivity(IntentHelper.message(mContext, mQuery));
                    } catch (Exception e) {
                        Toast.makeText(mContext, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ACTION_CALL:
                    try {
                        mContext.startActivity(IntentHelper.call(mContext, mQuery));
                    } catch (Exception e) {
                        Toast.makeText(mContext, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean showScroller(int position) {
        return false;
    }

    @Override
    public void run() {
        // The query is copied once so the check and the staleness test below use the same value
        // even if mQuery changes meanwhile.
        final String query = mQuery;
        if (query != null) {
            boolean isdial = true;
            // For example, "555*12#" is dialable and yields three rows, while "john" or "555 12"
            // (a space is not dialable) yields only add-to-contact. An empty query skips the loop
            // and counts as dialable.
            for (char c : query.toCharArray()) {
                if (!PhoneNumberUtils.isDialable(c)) {
                    isdial = false;
                    break;
                }
            }
            // This is applied on the handler's thread and read later by mClick.
            final boolean dialable = isdial;
            Icons icon = Icons.getInstance(mContext);
            final ArrayList<Integer[]> list = new ArrayList<Integer[]>(6);
            list.add(new Integer[] {
                    ACTION_ADD_TO_CONTACT, icon.ACT_ADD_CONTACT
            });
            if (dialable) {
                list.add(new Integer[] {
                        ACTION_CALL, icon.ACT_CALL
                });
            }
            if (dialable)
                list.add(new Integer[] {
                        ACTION_SMS, icon.ACT_MESSAGE
                });
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // If the user typed "12" and then "123", a late result for "12" no longer
                    // matches mQuery and is discarded.
                    if (query.equals(mQuery)) {
                        mIsDialable = dialable;
                        changeData(list);
                    }
                }
            });
        }
    }

    /**
     * ArrayList equality compares the arrays by identity, so a freshly built list never equals a
     * non-empty current one and is always swapped in. The old list is cleared first. A null list
     * invalidates the adapter instead of notifying a change.
     */
    private void changeData(ArrayList<Integer[]> catId) {
        if (catId == null || !catId.equals(mActions)) {
            if (mActions != null) {
                mActions.clear();
            }
            mActions = catId;
            if (catId != null) {
                this.notifyDataSetChanged();
            } else {
                this.notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the same layout, so there is a single view type.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
