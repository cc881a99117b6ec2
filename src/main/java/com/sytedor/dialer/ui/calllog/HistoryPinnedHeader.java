/*
 * Single-row adapter that supplies the header of the call detail history list. getView inflates
 * the header layout, hides its voicemail container, shows the call and SMS container and makes the
 * row focusable. When the row gains focus, focus moves on to the controls view passed to the
 * constructor.
 */
package com.sytedor.dialer.ui.calllog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.dialer.R;

public class HistoryPinnedHeader extends DexBaseAdapter {

    LayoutInflater mInflater;
    
    View mControls;

    public HistoryPinnedHeader(Context context, View controls) {
        super(context);
        mControls = controls;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Items are the boxed position. With getCount returning 1, this is only ever 0.
        return position;
    }

    @Override
    public long getItemId(int position) {
            return position;
    }
    /**
     * Passes focus on to mControls so that focus ends up on the controls instead of the header
     * row.
     */
    private View.OnFocusChangeListener mHeaderFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mControls.requestFocus();
            }
        }
    };
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView =
                mInflater.inflate(R.layout.call_detail_history_header, parent, false);
        }

        // Visibility is set on every bind, so a recycled header row ends in the same state as a
        // newly inflated one.
        View headerVoicemailContainer = convertView.findViewById(R.id.header_voicemail_container);
        headerVoicemailContainer.setVisibility(View.GONE);

        View headerCallAndSmsContainer =
                convertView.findViewById(R.id.header_call_and_sms_container);
        headerCallAndSmsContainer.setVisibility(View.VISIBLE);
        
      
        convertView.setFocusable(true);
        convertView.setOnFocusChangeListener(mHeaderFocusChangeListener);
        return convertView;
    }

    @Override
    public boolean showScroller(int position) {
        return false;
    }
}
