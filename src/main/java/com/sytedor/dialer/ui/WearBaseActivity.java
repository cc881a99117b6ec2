package com.sytedor.dialer.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Base of the watch screens: keeps the activity as mContext and a main-thread Handler, on which
 * the data-layer callbacks post their view updates.
 */
public class WearBaseActivity extends Activity {

	protected Context mContext;
	protected Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mHandler = new Handler();
	}
}
