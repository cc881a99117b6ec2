/*
 * Renders a fixed string array as spinner rows in one of two styles, chosen by the type passed to
 * the constructor and matched against constants of GuestContactAddActivity. getView styles the
 * collapsed selection and getDropDownView styles the open list, each with its own layout and
 * reusing a recycled row when the spinner offers one. getCount sizes both views from the same
 * array.
 */
package com.sytedor.dialer.assist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.ui.subfeature.GuestContactAddActivity;

/**
 * Spinner adapter for custom listarray.
 *
 * @param <T>
 *            the generic type
 */
public class CustomArrayAdapterForSpinner<T> extends ArrayAdapter<T> {

    /** The m context. */
    Context mContext;

    /** The m spinner type. */
    int mSpinnerType;

    /** The m spinner items. */
    String mSpinnerItems[];

    /**
     * Instantiates a new custom array adapter for spinner.
     * 
     * @param context
     *            the context
     * @param viewId
     *            the view id
     * @param strArray
     *            the str array
     * @param mSpinnerType
     *            the m spinner type
     */
    public CustomArrayAdapterForSpinner(Context context, int viewId, String[] strArray, int mSpinnerType) {
        // The array is not handed to the superclass, so the adapter's own list stays empty and
        // getCount below supplies the row count from mSpinnerItems instead.
        super(context, viewId);
        this.mContext = context;
        this.mSpinnerItems = strArray;
        this.mSpinnerType = mSpinnerType;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the spinner offers no recycled one; a recycled row keeps
        // whatever the previous call set on it.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_contact_mail, null);
        }
        // Account rows show the item plus a label formatted from sg_T_contact with the BN_google
        // name. Week rows show the item in black and hide the second text line. Any other type
        // returns the row unfilled.
        if (mSpinnerType == GuestContactAddActivity.ACCOUNTNAMESPINNER) {
            ((TextView) convertView.findViewById(R.id.txt_contact_mail_id)).setText(mSpinnerItems[position]);
            ((TextView) convertView.findViewById(R.id.txt_contact_mail_type)).setText(mContext.getString(
                    R.string.sg_T_contact, mContext.getString(R.string.BN_google)));
        } else if (mSpinnerType == GuestContactAddActivity.SELECTWEEKSPINNER) {
            ((TextView) convertView.findViewById(R.id.txt_contact_mail_id)).setTextColor(mContext.getResources()
                    .getColor(R.color.textcolor_black));
            ((TextView) convertView.findViewById(R.id.txt_contact_mail_id)).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.txt_contact_mail_id)).setText(mSpinnerItems[position]);
            ((TextView) convertView.findViewById(R.id.txt_contact_mail_type)).setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_contact_mail_dropdown, null);
        }
        TextView mTxtContactMailId = (TextView) convertView.findViewById(R.id.txt_contact_mail_id);
        // The drop-down differs from the collapsed view: account rows get the bare BN_google
        // label, and week rows use gray text and also hide the mail icon.
        if (mSpinnerType == GuestContactAddActivity.ACCOUNTNAMESPINNER) {
            mTxtContactMailId.setText(mSpinnerItems[position]);
            ((TextView) convertView.findViewById(R.id.txt_contact_mail_type)).setText(mContext
                    .getString(R.string.BN_google));
        } else if (mSpinnerType == GuestContactAddActivity.SELECTWEEKSPINNER) {
            ((TextView) convertView.findViewById(R.id.txt_contact_mail_id)).setTextColor(mContext.getResources()
                    .getColor(R.color.textcolor_gray));
            ((TextView) convertView.findViewById(R.id.txt_contact_mail_id)).setText(mSpinnerItems[position]);
            ((TextView) convertView.findViewById(R.id.txt_contact_mail_type)).setVisibility(View.GONE);
            ((ImageView) convertView.findViewById(R.id.img_mail_icon)).setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // Positions passed to both views come from this count, so they run from 0 to
        // mSpinnerItems.length minus 1.
        return mSpinnerItems.length;
    }
}
