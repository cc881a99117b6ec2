/*
 * Base RemoteViewsFactory that serves no rows: it reports zero items and zero view types, returns
 * null views and gives every position id 0. The one working part is the custom-action setting,
 * read again from the default shared preferences on each onDataSetChanged and turned into an
 * action icon by getCustomActionIcon for subclasses.
 */
package com.sytedor.dialer.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.sytedor.dialer.R;

class BaseFactory implements RemoteViewsService.RemoteViewsFactory {

    protected Context mContext;

    /**
     * Null until the first onDataSetChanged, then "1" whenever the preference is absent.
     */
    private String mCustomAction;

    public BaseFactory(Context context) {
        super();
        mContext = context;
    }

    @Override
    public void onCreate() {
    }

    protected final int getCustomActionIcon() {
        int actionIcon = android.R.drawable.sym_action_call;
        try {
            // "2" gives the chat icon, while "1" or any other value keeps the call icon. A null
            // setting throws inside the try and also falls back to the call icon.
            if (mCustomAction.equals("1")) {
                // keeps the default call icon
            } else {
                if (mCustomAction.equals("2"))
                    actionIcon = android.R.drawable.sym_action_chat;
            }
        } catch (Exception e) {
        }
        return actionIcon;
    }

    @Override
    public void onDataSetChanged() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mCustomAction = prefs.getString(mContext.getString(R.string.pk_behaviour_widget_customaction), "1");
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        return null;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
