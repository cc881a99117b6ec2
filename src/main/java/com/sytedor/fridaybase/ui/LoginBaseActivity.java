package com.sytedor.fridaybase.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.R;
import com.sytedor.fridaybase.data.AppData;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.response.BlackListResponse;
import com.sytedor.fridaybase.response.SignupResponse;
import com.sytedor.fridaybase.response.TriviaResponse;
import com.sytedor.fridaybase.sync.StartSync;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.TypeFaceInterface;
import com.sytedor.fridaybase.provider.BaseProvider;

import java.io.IOException;

/**
 * Google sign-in: the user picks one of the phone's Google accounts, which is signed up with the
 * app's server for this device, stored as the app's primary account (table 108) and given a sync
 * account; then the user's data is preloaded from the server.
 * The subclass's UI handler gets 22 (loading started), 23 (loading ended with an error; obj = the
 * error text) and 25 with a non-null obj (the account choice was cancelled; the screen stays).
 */
public abstract class LoginBaseActivity extends BaseActivityIcsAbove {

	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	protected abstract Handler getUiHandler();

	/** Called on the main thread with the outcome of the sign-up (true when the server took it). */
	protected abstract void signUp(boolean isSignup);

	/** Called on the main thread once the user's data has come from the server. */
	public abstract void onDataPreloaded();

	public TypeFaceInterface getTypeFace() {
		return ((BaseApplication) getApplication()).getTypeFace();
	}

	/**
	 * Offers the phone's Google accounts. Without one, the system screen to add an account opens.
	 */
	protected void showSelectAccountsUI() {
		final Account[] accounts = AccountManager.get(mContext).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
		if (accounts.length == 0) {
			Toast.makeText(mContext, R.string.add_a_google_account, Toast.LENGTH_LONG).show();
			Intent add = new Intent(Settings.ACTION_ADD_ACCOUNT);
			add.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{GOOGLE_ACCOUNT_TYPE});
			if (AppUtils.isIntentOpenable(mContext, add))
				startActivity(add);
			return;
		}
		String[] names = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++) {
			names[i] = accounts[i].name;
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.login_choose_account)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startSignUp(accounts[which].name);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						getUiHandler().obtainMessage(25, GOOGLE_ACCOUNT_TYPE).sendToTarget();
					}
				})
				.show();
	}

	/**
	 * Signs the account up with the server on a worker thread, then reports to signUp on the main
	 * thread; a failure also ends the loading with the error text (23).
	 */
	private void startSignUp(final String email) {
		getUiHandler().sendEmptyMessage(22);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String error = null;
				try {
					String token = AppUtils.getIdToken(mContext, email);
					SignupResponse response = new SignupResponse();
					AppData.signUp(mContext, email, token, response);
					if (response.mSuccess) {
						storePrimaryAccount(email, response.mUserName);
						try {
							StartSync.addSyncAccount(mContext, token);
							StartSync.setAutoSync(mContext);
						} catch (RuntimeException e) {
							// The main screen adds the sync account again when it is missing.
							e.printStackTrace();
						}
					} else {
						error = response.getMessage(mContext);
					}
				} catch (IOException e) {
					error = getString(R.string.io_error);
				} catch (Exception e) {
					error = getString(R.string.login_failed);
				}
				final String failure = error;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (failure != null) {
							getUiHandler().obtainMessage(23, failure).sendToTarget();
						}
						signUp(failure == null);
					}
				});
			}
		}, "LoginBase-signup").start();
	}

	/**
	 * Loads the user's block list and dialer suggestions from the server on a worker thread; then
	 * onDataPreloaded runs, or the loading ends with the error text (23).
	 */
	protected void preLoadDataFromServer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BlackListResponse blackList = new BlackListResponse();
				AppData.getBlackListFromCloud(mContext, blackList);
				TriviaResponse dialer = new TriviaResponse();
				if (blackList.mSuccess) {
					AppData.getDialerFromCloud(mContext, dialer);
				}
				final String error = !blackList.mSuccess ? blackList.getMessage(mContext)
						: !dialer.mSuccess ? dialer.getMessage(mContext) : null;
				if (error == null && PreferenceServer.getInstance(mContext).getInt("firstsync", 0) < 1) {
					// The first data has come from the server.
					PreferenceServer.getInstance(mContext).addPreference("firstsync", 1);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (error == null)
							onDataPreloaded();
						else
							getUiHandler().obtainMessage(23, error).sendToTarget();
					}
				});
			}
		}, "LoginBase-preload").start();
	}

	/** The signed-in account becomes the app's only primary account row. */
	private void storePrimaryAccount(String email, String name) {
		BaseApplication app = (BaseApplication) getApplication();
		Uri uri = app.getContentUri(BaseProvider.PRIMARY_ACCOUNT);
		getContentResolver().delete(uri, null, null);
		ContentValues cv = new ContentValues();
		cv.put("account", email);
		cv.put("name", name);
		getContentResolver().insert(uri, cv);
	}
}
