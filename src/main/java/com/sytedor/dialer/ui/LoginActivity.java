/*
 * Runs the sign-in screen. Every visibility change of the progress bar, error button, Google
 * sign-in button and skip link goes through messages to mUiHandler, which is also handed to the
 * base class via getUiHandler. Choosing an account, preloading server data and finishing with
 * RESULT_OK happen through base-class calls and the signUp/onDataPreloaded overrides. Skipping, or
 * a message 25 with no object, finishes with RESULT_CANCELED.
 */
package com.sytedor.dialer.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytedor.customviews.MultiFaceTextView;
import com.sytedor.dialer.R;
import com.sytedor.dialer.service.StartService;
import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.sync.StartSync;
import com.sytedor.fridaybase.ui.LoginBaseActivity;

public class LoginActivity extends LoginBaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Built in a field initializer, so it uses the looper of the thread that creates the activity.
	 * Every case returns true, unknown codes included.
	 */
	Handler mUiHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 22:
				// loading started: show progress only
				findViewById(R.id.prb_login_loading).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_login_error).setVisibility(View.GONE);
				findViewById(R.id.btn_login_signinGoogle).setVisibility(View.GONE);
				findViewById(R.id.txt_login_skip_signin).setVisibility(View.GONE);
				break;
			case 23:
				// loading ended: show the error text if any, else the sign-in options
				findViewById(R.id.prb_login_loading).setVisibility(View.GONE);
				// msg.obj is the error text. sendEmptyMessage(23) leaves it null, which brings
				// back the sign-in options instead of an error.
				if(((String)msg.obj) == null){
					((Button) findViewById(R.id.btn_login_error))
					.setVisibility(View.GONE);
					findViewById(R.id.btn_login_signinGoogle).setVisibility(View.VISIBLE);
					findViewById(R.id.txt_login_skip_signin).setVisibility(View.VISIBLE);
				} else {
					((Button) findViewById(R.id.btn_login_error))
					.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_login_error)).setText((String)msg.obj);
					((Button) findViewById(R.id.btn_login_error))
					.setOnClickListener(LoginActivity.this);
				}
				break;
			case 25:
				// Only a null object cancels. A 25 message carrying any object is ignored.
				if (msg.obj == null) {
					setResult(RESULT_CANCELED);
					finish();
				}
				break;
			case 24:
				// back to the sign-in options
				findViewById(R.id.prb_login_loading).setVisibility(View.GONE);
				findViewById(R.id.btn_login_error).setVisibility(View.GONE);
				findViewById(R.id.btn_login_signinGoogle).setVisibility(View.VISIBLE);
				findViewById(R.id.txt_login_skip_signin).setVisibility(View.VISIBLE);
				break;
			}
			return true;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// If a primary email is already recorded when the screen opens, the application's
		// clearApplicationData is called before the UI is set up.
		if(((BaseApplication)mContext.getApplicationContext()).getPrimaryEmail() != null) {
			((BaseApplication)mContext.getApplicationContext()).clearApplicationData(mContext, new Handler());
		}
		if(getTypeFace() != null) {
			initTypeface();
		}
		setListeners();
	}


	private void initTypeface() {
		((Button) findViewById(R.id.btn_login_signinGoogle)).setTypeface(getTypeFace().getBold());
		((TextView) findViewById(R.id.txt_login_credits)).setTypeface(getTypeFace().getRegular());
		((TextView) findViewById(R.id.txt_login_skip_signin)).setTypeface(getTypeFace().getRegular());
		((MultiFaceTextView) findViewById(R.id.mfv_login)).clear();
		((MultiFaceTextView) findViewById(R.id.mfv_login)).append(getString(R.string.app_name_dialer).substring(0, 4), getTypeFace().getBlack());
		((MultiFaceTextView) findViewById(R.id.mfv_login)).append(getString(R.string.app_name_dialer).substring(4), getTypeFace().getLight());
	}


	private void setListeners() {
		findViewById(R.id.txt_login_skip_signin).setOnClickListener(this);
		findViewById(R.id.btn_login_error).setOnClickListener(this);
		findViewById(R.id.btn_login_signinGoogle).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_login_skip_signin:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_login_signinGoogle:
			showSelectAccountsUI();
			break;
		case R.id.btn_login_error:
			// Retry: with a recorded email, shows progress and preloads again; without one,
			// returns to the sign-in options.
			if(((BaseApplication)mContext.getApplicationContext()).getPrimaryEmail() != null){
				mUiHandler.sendEmptyMessage(22);
				preLoadDataFromServer();	
			} else {
				mUiHandler.sendEmptyMessage(24);
			}
			break;
		}
	}


	@Override
	protected Handler getUiHandler() {
		return mUiHandler;
	}
	
	@Override
	protected void signUp(boolean isSignup) {
		// A false flag does nothing. A true flag starts the data preload and requests a sync.
		if(isSignup){
			preLoadDataFromServer();
			StartSync.requestSync(mContext);
		}
	}
	
	@Override
	public void onDataPreloaded() {
		// Hides the progress bar, starts the dialer service and closes with RESULT_OK.
		mUiHandler.sendEmptyMessage(23);
		StartService.startDialerService(mContext);
		setResult(RESULT_OK);
		finish();
	}

	

}
