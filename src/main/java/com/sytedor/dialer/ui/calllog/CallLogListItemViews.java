/*
 * Holds the child views of one call-log row so that binding does not repeat findViewById. fromView
 * looks up each view by id and hands it to the private constructor, which casts several of them to
 * their concrete types. FriLogAdapter builds one per inflated row and stores it as the row's tag.
 */
package com.sytedor.dialer.ui.calllog;

import android.view.View;
import android.widget.TextView;

import com.sytedor.customviews.CallTypeIconsView;
import com.sytedor.customviews.ContactBadge;
import com.sytedor.customviews.DialerButton;
import com.sytedor.dialer.R;

/**
 * A convenience class containing the views that comprise a call log list item.
 */
public final class CallLogListItemViews {
    public final ContactBadge quickContactView;
    public final View primaryActionView;
    public final DialerButton secondaryActionView;
    public final View dividerView;
    public final TextView listHeaderTextView;
    /**
     * Divider at the bottom of the row, separate from dividerView. FriLogAdapter toggles its
     * visibility per row.
     */
    public final View bottomDivider;
    public final TextView nameTextView;
    public final TextView numberTextView;
    public final TextView dateTextView;
    public final CallTypeIconsView callTypeIconsView;

    /**
     * Several parameters arrive as plain View and are cast here. A layout view of the wrong type
     * fails with ClassCastException when the holder is built. A missing id only leaves the field
     * null, because a null reference casts without error.
     */
    private CallLogListItemViews(View quickContactView, View primaryActionView,
            DialerButton secondaryActionView, View dividerView, TextView listHeaderTextView,
            View bottomDivider, View nameTextView, View numberTextView, View dateTextView,
            View callTypeIconsView) {
        this.quickContactView = (ContactBadge) quickContactView;
        this.primaryActionView = primaryActionView;
        this.secondaryActionView = secondaryActionView;
        this.dividerView = dividerView;
        this.listHeaderTextView = listHeaderTextView;
        this.bottomDivider = bottomDivider;
        this.nameTextView = (TextView) nameTextView;
        this.numberTextView = (TextView) numberTextView;
        this.dateTextView = (TextView) dateTextView;
        this.callTypeIconsView = (CallTypeIconsView) callTypeIconsView;
    }

    /** Creates an instance using the views in {@code view}. */
    public static CallLogListItemViews fromView(View view) {
        return new CallLogListItemViews(
                view.findViewById(R.id.quick_contact_photo),
                view.findViewById(R.id.primary_action_view),
                (DialerButton) view.findViewById(R.id.secondary_action_icon),
                view.findViewById(R.id.divider),
                (TextView) view.findViewById(R.id.call_log_header),
                view.findViewById(R.id.call_log_divider),
                view.findViewById(R.id.name),
                view.findViewById(R.id.number),
                view.findViewById(R.id.call_count_and_date),
                view.findViewById(R.id.call_type_icons));
    }
}
