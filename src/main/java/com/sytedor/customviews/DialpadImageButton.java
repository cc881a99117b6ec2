package com.sytedor.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * One key of the dialpad: an image button showing the key's digit and letters.
 */
public class DialpadImageButton extends ImageButton {

	public DialpadImageButton(Context context) {
		super(context);
		init();
	}

	public DialpadImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DialpadImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setHapticFeedbackEnabled(true);
	}
}
