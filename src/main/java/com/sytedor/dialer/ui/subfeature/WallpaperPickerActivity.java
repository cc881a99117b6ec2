package com.sytedor.dialer.ui.subfeature;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.sytedor.dialer.R;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.fridaybase.db.PreferenceLocal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image from the device through the system picker, keeps a copy of it in the app's
 * files, stores that copy's location ("file://..." URI) in PreferenceApp "walpaploc" and returns
 * RESULT_OK. Cancelled or failed picks return RESULT_CANCELED and leave the wallpaper as it was.
 * Changing the wallpaper is a pro feature: without the pro subscription it closes at once.
 */
public class WallpaperPickerActivity extends Activity {

	public static final String PREF_WALLPAPER = "walpaploc";

	private static final int RC_PICK_IMAGE = 1;
	private static final String FILE_PREFIX = "wallpaper_";

	public static Intent getLaunchIntent(Context context) {
		return new Intent(context, WallpaperPickerActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		if (!PreferenceLocal.getInstance(this).getBoolean(InAppActivity.SUB_PRO, false)) {
			finish();
			return;
		}
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			pick.addCategory(Intent.CATEGORY_OPENABLE);
			try {
				startActivityForResult(
						Intent.createChooser(pick, getString(R.string.wallpaper_pick_title)),
						RC_PICK_IMAGE);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.wallpaper_no_picker, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_PICK_IMAGE) {
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				String location = keepCopy(data.getData());
				if (location != null) {
					PreferenceApp.getInstance(this).addPreference(PREF_WALLPAPER, location);
					setResult(RESULT_OK);
				} else {
					Toast.makeText(this, R.string.wallpaper_pick_failed, Toast.LENGTH_LONG).show();
				}
			}
			finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies the picked image into a new file (a new name each time, so image caches keyed by the
	 * location never show an older wallpaper) and deletes earlier copies. Returns the new copy's
	 * file URI, or null when the image could not be read.
	 */
	private String keepCopy(Uri source) {
		File target = new File(getFilesDir(), FILE_PREFIX + System.currentTimeMillis());
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(source);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException | SecurityException e) {
			target.delete();
			return null;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
		File[] files = getFilesDir().listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().startsWith(FILE_PREFIX) && !f.equals(target)) {
					f.delete();
				}
			}
		}
		return Uri.fromFile(target).toString();
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// Nothing more to do with it.
			}
		}
	}
}
