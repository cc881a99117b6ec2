package com.sytedor.fridaybase.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the app's framework activities: keeps the context and shows one progress dialog at a
 * time.
 */
public abstract class BaseActivityIcsAbove extends Activity {

	protected Context mContext;

	private ProgressDialog mProgressDialog;

	private boolean mDestroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		mDestroyed = true;
		dismissDialog();
		super.onDestroy();
	}

	/**
	 * True while the activity can still show things: not finishing nor destroyed.
	 */
	public boolean isValid() {
		return !mDestroyed && !isFinishing();
	}

	public void showDialog(String message) {
		showDialog(message, true);
	}

	public void showDialog(String message, boolean cancelable) {
		if (!isValid()) {
			return;
		}
		dismissDialog();
		mProgressDialog = ProgressDialog.show(this, null, message, true, cancelable);
	}

	public void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * The fragment the activity keeps under the given tag (a fragment class name), or null; the
	 * fragments' getInstance factories ask their host through this.
	 */
	public Fragment getFragmentInstance(String tag) {
		return getFragmentManager().findFragmentByTag(tag);
	}
}
