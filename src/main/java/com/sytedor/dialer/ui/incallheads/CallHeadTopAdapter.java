/*
 * A one-row adapter that shows the caller's name and number above four action buttons. When the
 * row is inflated, the buttons are tinted with the secondary text colour and given this adapter as
 * their click listener. setData swaps in a features object and triggers a rebind. A click asks the
 * context, if it implements HideActionWindowHelper, to hide the action window, then runs the
 * matching feature by button id. Until setData supplies features, clicks do nothing.
 */
package com.sytedor.dialer.ui.incallheads;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.dialer.R;
import com.sytedor.dialer.ui.assist.TRes;

class CallHeadTopAdapter extends DexBaseAdapter implements View.OnClickListener {
    final int mIconColor;
    HideActionWindowHelper mHideActionWindowHelper;
    ICallHeadFeatures mFeatures;
    LayoutInflater mInflater;

    public CallHeadTopAdapter(Context context) {
        super(context);
        new TypedValue();
        // The hide helper is set only when the context implements the interface; otherwise clicks
        // skip hiding.
        if (context instanceof HideActionWindowHelper) {
            mHideActionWindowHelper = (HideActionWindowHelper) context;
        }
        mIconColor = context.getResources().getColor(TRes.getInstance(context).TC_SECONDARY);
        mInflater = LayoutInflater.from(context);
    }

    public void setData(ICallHeadFeatures f) {
        mFeatures = f;
        notifyDataSetChanged();
    }

    @Override
    public boolean showScroller(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Buttons are wired and tinted only on inflation, and a recycled row keeps that setup.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_callhead_top, parent, false);
            initButton(convertView, R.id.action_1);
            initButton(convertView, R.id.action_2);
            initButton(convertView, R.id.action_3);
            initButton(convertView, R.id.action_4);
        }
        // Name and number are rebound on every call; before setData, the layout's own text stays.
        if (mFeatures != null) {
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(mFeatures.getName());
            ((TextView) convertView.findViewById(R.id.tv_number)).setText(mFeatures.getNumber());
        }
        return convertView;
    }

    private void initButton(View convertView, int buttonId) {
        convertView.findViewById(buttonId).setTag(buttonId);
        convertView.findViewById(buttonId).setOnClickListener(this);
        ((ImageButton) convertView.findViewById(buttonId)).setColorFilter(mIconColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onClick(View v) {
        if (mFeatures != null) {
            if (mHideActionWindowHelper != null) {
                mHideActionWindowHelper.hideActionWindow();
            }
            // The window is hidden before this switch, so an id not listed here still hides it and
            // runs no action.
            switch (v.getId()) {
                case R.id.action_1:
                    mFeatures.sendMessage();
                    break;
                case R.id.action_2:
                    mFeatures.sendMail();
                    break;
                case R.id.action_3:
                    mFeatures.shareLocation();
                    break;
                case R.id.action_4:
                    mFeatures.shareImage();
                    break;
            }
        }
    }

    /**
     * The context implements this so button clicks can close the action window before an action
     * starts.
     */
    public interface HideActionWindowHelper {
        void hideActionWindow();
    }
}
