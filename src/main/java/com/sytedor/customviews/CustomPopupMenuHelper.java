package com.sytedor.customviews;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytedor.dialer.utils.DexMenuItem;
import com.sytedor.dialer.utils.LoadFonts;

import java.util.ArrayList;

/**
 * Drop-down list of DexMenuItems anchored to a view, used as the overflow of a SwipeItem menu.
 * Each row shows the item's title (and its icon when SwipeItem.SHOW_ICON_IN_OVERFLOW is set). A
 * tap reports the item to the OnItemClickListener and closes the list.
 */
public class CustomPopupMenuHelper implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

    public interface OnItemClickListener {
        void onItemClick(DexMenuItem menuItem);
    }

    private final Context mContext;
    private final View mAnchor;
    private final ArrayList<DexMenuItem> mItems;
    private final MenuAdapter mAdapter;
    private ListPopupWindow mPopup;
    private OnItemClickListener mItemClickListener;
    private PopupWindow.OnDismissListener mDismissListener;

    public CustomPopupMenuHelper(Context context, View anchor, ArrayList<DexMenuItem> items) {
        mContext = context;
        mAnchor = anchor;
        mItems = items == null ? new ArrayList<DexMenuItem>() : items;
        mAdapter = new MenuAdapter();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mDismissListener = listener;
    }

    public void show() {
        mPopup = new ListPopupWindow(mContext);
        mPopup.setAnchorView(mAnchor);
        mPopup.setAdapter(mAdapter);
        mPopup.setModal(true);
        mPopup.setOnItemClickListener(this);
        mPopup.setOnDismissListener(this);
        mPopup.setContentWidth(measureContentWidth());
        mPopup.show();
    }

    public void dismiss() {
        if (isShowing()) {
            mPopup.dismiss();
        }
    }

    public boolean isShowing() {
        return mPopup != null && mPopup.isShowing();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DexMenuItem item = mAdapter.getItem(position);
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(item);
        }
        dismiss();
    }

    @Override
    public void onDismiss() {
        mPopup = null;
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    /**
     * Widest row, at least the anchor's width and at most the screen width less a small margin.
     */
    private int measureContentWidth() {
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int width = mAnchor.getWidth();
        View row = null;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            row = mAdapter.getView(i, row, null);
            row.measure(widthSpec, heightSpec);
            width = Math.max(width, row.getMeasuredWidth());
        }
        final int maxWidth = mContext.getResources().getDisplayMetrics().widthPixels - dp(32);
        return Math.min(width, maxWidth);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public DexMenuItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mItems.get(position).getItemId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(mContext);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setMinHeight(dp(48));
                row.setPadding(dp(16), 0, dp(16), 0);
                row.setCompoundDrawablePadding(dp(12));
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setSingleLine(true);
                LoadFonts fonts = LoadFonts.getInstance();
                if (fonts != null) {
                    row.setTypeface(fonts.getPrimary());
                }
            }
            DexMenuItem item = getItem(position);
            row.setText(item.getTitle());
            row.setCompoundDrawablesWithIntrinsicBounds(
                    SwipeItem.SHOW_ICON_IN_OVERFLOW ? item.iconResId : 0, 0, 0, 0);
            return row;
        }
    }
}
