package com.sytedor.fridaybase.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.data.UiController;
import com.sytedor.fridaybase.response.SignupResponse;
import com.sytedor.fridaybase.utils.TypeFaceInterface;

/**
 * Deleting the user's account: the user is deleted on the server, then the account and the app's
 * data are cleared on this device.
 */
public class WipeUserCoreActivity extends SherlockFragmentActivity {

	protected Context mContext;

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		dismissDialog();
		super.onDestroy();
	}

	public TypeFaceInterface getTypeFace() {
		return ((BaseApplication) getApplication()).getTypeFace();
	}

	public void showDialog(String message) {
		dismissDialog();
		mProgressDialog = ProgressDialog.show(this, null, message, true, false);
	}

	public void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Deletes the user on a worker thread; the handler then gets what 0 when the account is gone,
	 * 1 when the server did not delete it (its message is shown).
	 */
	protected void deleteUser(Handler handler) {
		SignupResponse response = new SignupResponse();
		response.mShowToast = true;
		UiController.deleteUser(mContext, response, handler);
	}
}
