package com.sytedor.fridaybase.imagesync;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.response.Response;
import com.sytedor.fridaybase.server.ApiFactory;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.provider.BaseProvider;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Friday and Dejavu only: pushes the user's notes (note cache table, 111) and, unless only notes
 * are asked for, the photos taken since the last image sync ("imagelastts") to the server. Once
 * the server has them, the pushed notes leave the cache and the image stamp moves on.
 */
public class SyncImage {

	public void checkAndStartSync(Context context, boolean syncOnlyNote) {
		Uri notesUri = ((BaseApplication) context.getApplicationContext()).getContentUri(BaseProvider.NOTE_CACHE);
		try {
			JSONObject body = new JSONObject();
			JSONArray notes = new JSONArray();
			long newestNote = -1;
			Cursor c = context.getContentResolver().query(notesUri,
					new String[]{"timestamp", "snapdata", "imageurl", "mimetype", "imagename", "isactualnote"}, null, null, "timestamp ASC");
			if (c != null) {
				while (c.moveToNext()) {
					JSONObject note = new JSONObject();
					note.put("timestamp", c.getLong(0));
					note.put("snapdata", c.getString(1));
					note.put("imageurl", c.getString(2));
					note.put("mimetype", c.getString(3));
					note.put("imagename", c.getString(4));
					note.put("isactualnote", c.getString(5));
					notes.put(note);
					newestNote = c.getLong(0);
				}
				c.close();
			}
			body.put("notes", notes);
			long newestImage = PreferenceServer.getInstance(context).getLong("imagelastts", 0);
			if (!syncOnlyNote) {
				JSONArray images = new JSONArray();
				c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DISPLAY_NAME,
								MediaStore.Images.ImageColumns.MIME_TYPE},
						MediaStore.Images.ImageColumns.DATE_TAKEN + " > ?", new String[]{String.valueOf(newestImage)},
						MediaStore.Images.ImageColumns.DATE_TAKEN + " ASC");
				if (c != null) {
					while (c.moveToNext()) {
						JSONObject image = new JSONObject();
						image.put("timestamp", c.getLong(0));
						image.put("name", c.getString(1));
						image.put("mimetype", c.getString(2));
						images.put(image);
						newestImage = c.getLong(0);
					}
					c.close();
				}
				body.put("images", images);
			}
			Response response = new Response() {
			};
			ApiFactory.execute(context, "POST", "images/push", null, AppUtils.compress(body.toString()), true, response);
			if (response.mSuccess) {
				context.getContentResolver().delete(notesUri, "timestamp <= ?", new String[]{String.valueOf(newestNote)});
				PreferenceServer.getInstance(context).addPreference("imagelastts", newestImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
