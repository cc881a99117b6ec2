// Stand-in for Google Play services' PlusOneButton, which cannot be had here: the +1 service lives
// in Play services. A plain "+1" button; a tap opens the URL it was initialized with.
package com.google.android.gms.plus;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class PlusOneButton extends Button {
	private String mUrl;

	public PlusOneButton(Context context) {
		this(context, null);
	}

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("+1");
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUrl == null)
					return;
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// Nothing can show the page.
				}
			}
		});
	}

	public void initialize(String url, int activityRequestCode) {
		mUrl = url;
	}
}
