package com.sytedor.fridaybase.data;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.cards.CallCard;
import com.sytedor.fridaybase.response.PushResponse;
import com.sytedor.fridaybase.sync.StartSync;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.BlackListItem;
import com.sytedor.fridaybase.provider.BaseProvider;
import com.sytedor.phnoutils.PhNoUtils;

import java.io.IOException;

import org.json.JSONArray;

/**
 * Blocking and unblocking phone numbers: rows of type 8 in the block list table (120), kept in
 * step with the server's block list.
 */
public class BlackListApi {

	/**
	 * Adds the card's number to the block list (replacing an entry for the same number) and asks
	 * for a sync, which pushes the list to the server. Returns whether the row was written.
	 */
	public boolean blackListContact(Context context, CallCard card) {
		Uri uri = ((BaseApplication) context.getApplicationContext()).getContentUri(BaseProvider.BLACK_LIST);
		String id = "8:" + numberKey(card.mPhoneNumber);
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("timestamp", System.currentTimeMillis());
		cv.put("type", 8);
		cv.put("phone", card.mPhoneNumber);
		cv.put("contact_name", card.mContactName);
		cv.put("friday_id", card.mFridayId);
		context.getContentResolver().delete(uri, "id = ?", new String[]{id});
		boolean written = context.getContentResolver().insert(uri, cv) != null;
		if (written) {
			StartSync.requestSync(context);
		}
		return written;
	}

	/**
	 * Drops the card's number from the suggestions (dialer log table, 116), so a blocked number
	 * is no longer offered.
	 */
	public void updateDialerCache(Context context, CallCard card) {
		Uri uri = ((BaseApplication) context.getApplicationContext()).getContentUri(BaseProvider.DIALER_LOGS);
		long numId = PhNoUtils.getInstance().getNumId(card.mPhoneNumber);
		if (numId > 0) {
			context.getContentResolver().delete(uri, "number LIKE ?", new String[]{"%" + numId});
		} else {
			context.getContentResolver().delete(uri, "number = ?", new String[]{card.mPhoneNumber});
		}
		context.getContentResolver().notifyChange(uri, null);
	}

	/**
	 * Unblocks: the entry is removed from the server's list (when it was the last one, the server's
	 * list is emptied), then from the table. The handler gets what 0 once done, 1 when the server
	 * could not be told; the entry then stays.
	 */
	public void removeBlackList(final Context context, final BlackListItem item, final boolean last, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PushResponse response = new PushResponse();
				if (last) {
					try {
						response.mDataInBytes = AppUtils.compress(new JSONArray().toString());
						AppData.pushBlackList(context, response);
					} catch (IOException e) {
						response.mSuccess = false;
					}
				} else {
					AppData.deleteBlackList(context, new JSONArray().put(item.mId), response);
				}
				if (response.mSuccess) {
					context.getContentResolver().delete(((BaseApplication) context.getApplicationContext()).getContentUri(BaseProvider.BLACK_LIST),
							"id = ?", new String[]{item.mId});
				}
				handler.sendEmptyMessage(response.mSuccess ? 0 : 1);
			}
		}, "BlackListApi").start();
	}

	private static String numberKey(String number) {
		long numId = PhNoUtils.getInstance().getNumId(number);
		return numId > 0 ? String.valueOf(numId) : String.valueOf(number);
	}
}
