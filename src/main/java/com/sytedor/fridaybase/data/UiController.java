package com.sytedor.fridaybase.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.response.BlackListResponse;
import com.sytedor.fridaybase.response.Response;
import com.sytedor.fridaybase.response.SignupResponse;

/**
 * Runs a server call of AppData off the main thread and reports back on the main thread: the
 * handler gets what 0 for success and 1 for failure; with mShowToast set, a failure's message is
 * shown as a toast.
 */
public class UiController {

	public static void getBlackListFromCloud(final Context context, final BlackListResponse response, final Handler handler) {
		run(context, response, handler, new Runnable() {
			@Override
			public void run() {
				AppData.getBlackListFromCloud(context, response);
			}
		});
	}

	/** Makes this device the account's active one. */
	public static void changeUuid(final Context context, final SignupResponse response, final Handler handler) {
		run(context, response, handler, new Runnable() {
			@Override
			public void run() {
				AppData.changeUuid(context, response);
			}
		});
	}

	/**
	 * Deletes the user on the server; once deleted, the account and the app's data are cleared
	 * on this device too.
	 */
	public static void deleteUser(final Context context, final Response response, final Handler handler) {
		run(context, response, handler, new Runnable() {
			@Override
			public void run() {
				AppData.deleteUser(context, response);
				if (response.mSuccess) {
					((BaseApplication) context.getApplicationContext()).clearApplicationData(context, null);
				}
			}
		});
	}

	private static void run(final Context context, final Response response, final Handler handler, final Runnable call) {
		final Context appContext = context.getApplicationContext();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				call.run();
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!response.mSuccess && response.mShowToast) {
							String msg = response.getMessage(appContext);
							if (msg != null && msg.length() != 0)
								Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
						}
						if (handler != null)
							handler.sendEmptyMessage(response.mSuccess ? 0 : 1);
					}
				});
			}
		}, "UiController").start();
	}
}
