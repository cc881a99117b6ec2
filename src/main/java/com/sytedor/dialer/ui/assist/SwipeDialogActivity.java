/*
 * Shows a confirmation popup with an image, title, description and yes and no buttons, then
 * finishes with RESULT_OK for yes or RESULT_CANCELED for no. Callers build the Intent with
 * getLaunchIntent and may add the two button extras. onCreate reads these values from the Intent
 * on first start, or from the saved state after recreation.
 */
package com.sytedor.dialer.ui.assist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.customviews.CustomPopup;
import com.sytedor.dialer.R;
import com.sytedor.dialer.utils.LoadFonts;
import com.sytedor.fridaybase.ui.BaseActivity;

public class SwipeDialogActivity extends BaseActivity {

	/**
	 * Optional extra; when present its text replaces the yes button's text.
	 */
	public static String EXTRA_POSITIVE_ACTION_TEXT="positve";
	public static String EXTRA_NEGATIVE_ACTION_TEXT="negative";
	/**
	 * Optional boolean extra; true hides the no button.
	 */
	public static String EXTRA_HIDE_NEGATIVE_BUTTON="hidneagitve";
	
	CustomPopup mCustomPopup;
	String mTitle,mDesc,mPostiveText;
	int mImage_res;
	boolean mHideNegative;
	
	
	
	public static Intent getLaunchIntent(Context ctx,String title,String desc,int image_res) {
		Intent in= new Intent(ctx, SwipeDialogActivity.class);
		// If an instance is already in the task, the activities above it are cleared before it is
		// shown.
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		in.putExtra("data1", title);
		in.putExtra("data2", desc);
		in.putExtra("data3", image_res);
		return in;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b;
		// On first launch the Intent must carry extras, such as those from getLaunchIntent, or b
		// is null and the reads below throw.
		if (savedInstanceState == null) {
			b = getIntent().getExtras();
		} else {
			b = savedInstanceState;
		}
		// Missing keys fall back to empty text and the launcher icon.
		mTitle=b.getString("data1","");
		mDesc=b.getString("data2","");
		mImage_res=b.getInt("data3",R.drawable.ic_launcher);
		
		// Null keeps the yes button's text from the layout.
		mPostiveText=b.getString(EXTRA_POSITIVE_ACTION_TEXT,null);
		mHideNegative=b.getBoolean(EXTRA_HIDE_NEGATIVE_BUTTON,false);
		
		// The layout must be set before init looks up its views.
		setContentView(R.layout.activity_swipedialog);

		init();
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same keys as the Intent extras, so onCreate reads either source the same way.
		outState.putString("data1", mTitle);
		outState.putString("data2", mDesc);
		outState.putInt("data3", mImage_res);
		outState.putString(EXTRA_POSITIVE_ACTION_TEXT, mPostiveText);
		outState.putBoolean(EXTRA_HIDE_NEGATIVE_BUTTON, mHideNegative);
	}
	
	private void init(){
		
		mCustomPopup = (CustomPopup) findViewById(R.id.custompopup);
		// Dismissing the popup by other means finishes without setting a result, which leaves the
		// activity's default RESULT_CANCELED.
		mCustomPopup.setPopupListener(new CustomPopup.PopupListener() {

			@Override
			public void onDismiss() {
				finish();
			}
		});
		
	    ((ImageView) findViewById(R.id.image)).setImageResource(mImage_res);
	    ((TextView) findViewById(R.id.title)).setText(mTitle);
	    ((TextView) findViewById(R.id.desc)).setText(mDesc);
	    
	    LoadFonts l = LoadFonts.getInstance();
		if (l != null) {
			((TextView) findViewById(R.id.title)).setTypeface(l.getLight());
			((TextView) findViewById(R.id.desc)).setTypeface(l.getLight());
			
			
			((Button) findViewById(R.id.button_no)).setVisibility(mHideNegative?View.GONE: View.VISIBLE);
			((Button) findViewById(R.id.button_no)).setTypeface(l.getLight());
			((Button) findViewById(R.id.button_yes)).setTypeface(l.getLight());
		}
		if(mPostiveText!=null){
			((Button)findViewById(R.id.button_yes)).setText(mPostiveText);
		}
		
	    
	    findViewById(R.id.button_no).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCustomPopup.dismissPopup();
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	    
	    findViewById(R.id.button_yes).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCustomPopup.dismissPopup();
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		
	}
	
}
