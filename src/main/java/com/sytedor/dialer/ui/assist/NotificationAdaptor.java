/*
 * Adapts a list of NotificationEvent objects to list rows that show a title and an HTML-formatted
 * body. Rows are inflated once and reused through a holder stored as the view's tag. Each row also
 * stores its position under getClickTagKey, so the single click listener passed in can find the
 * event that was tapped. changeData swaps the backing list and tells the attached view whether
 * there is data.
 */
package com.sytedor.dialer.ui.assist;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.ui.assist.UiNotificationHelper.NotificationEvent;
import com.sytedor.dialer.utils.LoadFonts;

import java.util.ArrayList;

public class NotificationAdaptor extends BaseAdapter {

    ArrayList<NotificationEvent> mNotifications;
    OnClickListener mPrimaryClick;
    NotificationView mNotificationView;
    Context mContext;

    public NotificationAdaptor(Context context, ArrayList<NotificationEvent> notification,
            OnClickListener primaryClick) {
        mNotifications = notification;
        mPrimaryClick = primaryClick;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view can be attached before any data arrives.
        return mNotifications == null ? 0 : mNotifications.size();
    }

    public int getClickTagKey() {
        return R.integer.tag_guest_secaction;
    }

    @Override
    public NotificationEvent getItem(int postion) {
        return mNotifications.get(postion);
    }

    @Override
    public long getItemId(int position) {
        // Every item has id 0, so ids cannot tell rows apart; the position tag set in getView
        // serves that purpose.
        return 0;
    }

    public void changeData(ArrayList<NotificationEvent> notification) {
        // The list is replaced when it is null or not equal to the current one. The old list is
        // cleared first, which also empties it for any other holder of that same list.
        if ((notification == null || !notification.equals(mNotifications))) {
            if (mNotifications != null) {
                mNotifications.clear();
            }
            mNotifications = notification;
            if (notification != null) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view is reused only if it carries this adapter's holder. Either branch leaves
        // mNotificationView pointing at the holder of the row being bound.
        if (convertView == null || (convertView.getTag()) instanceof NotificationView == false) {
            convertView = init();
        } else {
            mNotificationView = (NotificationView) convertView.getTag();
        }

        mNotificationView.clear();

        NotificationEvent mNotification = mNotifications.get(position);
        mNotificationView.titleView.setText(mNotification.mTitle);
        // The event value is parsed as HTML, so markup in it is rendered rather than shown as
        // plain text.
        mNotificationView.contentView.setText(Html.fromHtml(mNotification.mValue));
        // Stored under a separate key so the holder tag is kept; the click listener reads the
        // position from here.
        convertView.setTag(getClickTagKey(), position);
        return convertView;
    }

    private View init() {
        View convertView = View.inflate(mContext, R.layout.adapter_notification, null);
        mNotificationView = new NotificationView();

        mNotificationView.titleView =
                (TextView) convertView.findViewById(R.id.txt_notification_title);
        mNotificationView.contentView =
                (TextView) convertView.findViewById(R.id.txt_notification_content);
        // Fonts are applied only if LoadFonts has an instance, and otherwise the layout's
        // typefaces remain.
        if (LoadFonts.getInstance() != null) {
            mNotificationView.titleView.setTypeface(LoadFonts.getInstance().getBlack());
            mNotificationView.contentView.setTypeface(LoadFonts.getInstance().getRegular());
        }
        convertView.setOnClickListener(mPrimaryClick);
        convertView.setTag(mNotificationView);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    static class NotificationView {
        public TextView titleView, contentView;

        public void clear() {
            titleView.setText("");
            contentView.setText("");
        }
    }
}
