package com.sytedor.fridaybase.sync;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.response.Response;
import com.sytedor.fridaybase.server.ApiFactory;
import com.sytedor.fridaybase.provider.BaseProvider;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Friday and Trails only: constructing it fetches the user's tags from the server into the tag
 * cache table (115), replacing the cached ones. When the server cannot answer, the cache stays.
 */
public class TagSync {

	public TagSync(Context context) {
		Response response = new Response() {
		};
		try {
			JSONObject json = ApiFactory.execute(context, "GET", "tags", null, null, false, response);
			JSONArray tags = json.optJSONArray("tags");
			if (!response.mSuccess || tags == null)
				return;
			Uri uri = ((BaseApplication) context.getApplicationContext()).getContentUri(BaseProvider.TAG_CACHE);
			ContentValues[] rows = new ContentValues[tags.length()];
			for (int i = 0; i < tags.length(); i++) {
				JSONObject tag = tags.getJSONObject(i);
				ContentValues cv = new ContentValues();
				cv.put("type", tag.getInt("type"));
				cv.put("signature", tag.getString("signature"));
				cv.put("value", tag.getString("value"));
				cv.put("tagtype", tag.getInt("tagtype"));
				rows[i] = cv;
			}
			context.getContentResolver().delete(uri, null, null);
			context.getContentResolver().bulkInsert(uri, rows);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
