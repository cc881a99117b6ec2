package com.sytedor.fridaybase.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A plain dialog holding a spinning progress bar.
 */
public class DefaultProgressDialog extends Dialog {

	public DefaultProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
	}
}
