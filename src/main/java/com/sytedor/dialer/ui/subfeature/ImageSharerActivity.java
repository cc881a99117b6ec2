package com.sytedor.dialer.ui.subfeature;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.sytedor.dialer.R;

/**
 * Shares an image during a call (the call head's image action): asks whether to take a photo or
 * pick one from the gallery, then hands the image to the share chooser and finishes.
 */
public class ImageSharerActivity extends Activity implements DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;

	private static final String STATE_DIALOG_SHOWING = "dialog_showing";

	private ImageSharerHelper mImageSharerHelper;
	private AlertDialog mDialog;

	public static Intent getLaunchIntent(Context context) {
		return new Intent(context, ImageSharerActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageSharerHelper = new ImageSharerHelper(this);
		if (savedInstanceState == null || savedInstanceState.getBoolean(STATE_DIALOG_SHOWING)) {
			mDialog = new AlertDialog.Builder(this).setTitle(R.string.imgshare_title)
					.setItems(new CharSequence[] { getString(R.string.pickimage_fromcamera),
							getString(R.string.imgshare_pick_gallery) }, this).setOnCancelListener(this).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_DIALOG_SHOWING, mDialog != null && mDialog.isShowing());
	}

	@Override
	protected void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			if (which == 0) {
				startActivityForResult(mImageSharerHelper.getCameraIntent(), REQUEST_CAMERA);
			} else {
				Intent in = new Intent(Intent.ACTION_GET_CONTENT);
				in.setType("image/*");
				startActivityForResult(in, REQUEST_GALLERY);
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.toast_unspported_action, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri image = null;
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == REQUEST_CAMERA) {
				mImageSharerHelper.onActivityResult(requestCode, resultCode, data);
				Bitmap bitmap = mImageSharerHelper.getBitmap();
				if (bitmap != null) {
					// The camera hands back only a bitmap; it is stored in the gallery so that
					// other apps can read it through a content uri.
					String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,
							getString(R.string.imgshare_title), null);
					if (url != null) {
						image = Uri.parse(url);
					}
				}
			} else if (requestCode == REQUEST_GALLERY) {
				image = data.getData();
			}
		}
		if (image != null) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_STREAM, image);
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(share, getString(R.string.imgshare_chooser)));
		}
		finish();
	}
}
