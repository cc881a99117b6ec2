/*
 * Wraps a camera capture: getCameraIntent builds the capture intent, onActivityResult reads the
 * Bitmap from the result's "data" extra, and getBitmap returns it, or null when there was none or
 * reading it failed.
 */
package com.sytedor.dialer.ui.subfeature;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public class ImageSharerHelper {

	Context mContext;
	Bitmap mBitmap = null;

	public ImageSharerHelper(Context contxt) {
		mContext = contxt;

	}

	public Intent getCameraIntent() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		return cameraIntent;
	}

	public void onActivityResult(int mRequestCode, int resultCode, Intent data) {
		mBitmap = null;
		try {
			mBitmap = (Bitmap) data.getExtras().get("data");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

}
