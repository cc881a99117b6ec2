/*
 * Backs a spinner from a plain string array in one of two modes, chosen by a type constant from
 * GuestContactAddActivity. The account-name mode pairs each name with a label, and the week mode
 * shows the text alone. getView draws the closed spinner and getDropDownView draws the open list.
 * getCount takes its size from the array rather than from ArrayAdapter's own list, which the
 * constructor leaves empty.
 */
package com.sytedor.dialer.ui.assist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.ui.subfeature.GuestContactAddActivity;

public class SpinnerArrayAdapter<T> extends ArrayAdapter<T>{
	Context mContext;
	String[] mSpinnerItems;
	/**
	 * Assigned only in the constructor here, so recycled views come from rows of the same mode,
	 * and views hidden in week mode never need showing again.
	 */
	int mSpinnerType;
    public SpinnerArrayAdapter(Context context, int textViewResourceId, String[] spinnerItems, int type) {
        super(context, textViewResourceId);
        mContext=context;
        mSpinnerItems=spinnerItems;
        mSpinnerType=type;
    }
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 if (convertView == null) {
			 convertView= View.inflate(mContext, R.layout.layout_contact_mail,null);
		 }
		 // Any other type leaves the inflated layout unbound.
		 if (mSpinnerType == GuestContactAddActivity.ACCOUNTNAMESPINNER) {
			 ((TextView)convertView.findViewById(R.id.txt_contact_mail_id)).setText(mSpinnerItems[position]);
             ((TextView)convertView.findViewById(R.id.txt_contact_mail_type)).setText(mContext.getString(R.string.sg_T_contact,mContext.getString(R.string.BN_google)));
		} else if(mSpinnerType == GuestContactAddActivity.SELECTWEEKSPINNER){
			((TextView)convertView.findViewById(R.id.txt_contact_mail_id)).setTextColor(mContext.getResources().getColor(R.color.textcolor_black));
			((TextView)convertView.findViewById(R.id.txt_contact_mail_id)).setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.txt_contact_mail_id)).setText(mSpinnerItems[position]);
			((TextView)convertView.findViewById(R.id.txt_contact_mail_type)).setVisibility(View.GONE);
		}
		return convertView;
	 }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	 if (convertView == null) {
    		 convertView= View.inflate(mContext, R.layout.layout_contact_mail_dropdown,null);
    	 }
    	 TextView mainTextView=((TextView)convertView.findViewById(R.id.txt_contact_mail_id));
    	 // In account mode the drop-down shows the bare label, while the closed view wraps it in
    	 // sg_T_contact. In week mode drop-down rows use gray text instead of black and also hide
    	 // the mail icon.
    	 if(mSpinnerType==GuestContactAddActivity.ACCOUNTNAMESPINNER){
    		 mainTextView.setText(mSpinnerItems[position]);
             ((TextView)convertView.findViewById(R.id.txt_contact_mail_type)).setText(mContext.getString(R.string.BN_google));
    	 }else if(mSpinnerType==GuestContactAddActivity.SELECTWEEKSPINNER){
    		 ((TextView)convertView.findViewById(R.id.txt_contact_mail_id)).setTextColor(mContext.getResources().getColor(R.color.textcolor_gray));
    		 ((TextView)convertView.findViewById(R.id.txt_contact_mail_id)).setText(mSpinnerItems[position]);
    		 ((TextView)convertView.findViewById(R.id.txt_contact_mail_type)).setVisibility(View.GONE);
    		 ((ImageView)convertView.findViewById(R.id.img_mail_icon)).setVisibility(View.GONE);
    	 }
        return convertView;
    }
    @Override    
    public int getCount() {    
        // Throws if the adapter was built with a null array; positions go straight into this array
        // as indexes.
        return mSpinnerItems.length;    
    } 
}
