package com.sytedor.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The dialpad's number field. Digits come from the dialpad keys, so the soft keyboard is never
 * shown for it, while the cursor and text selection still work.
 */
public class DigitsEditText extends EditText {

	public DigitsEditText(Context context) {
		super(context);
		init();
	}

	public DigitsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DigitsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		setShowSoftInputOnFocus(false);
	}

	/**
	 * Removes all digits.
	 */
	public void clear() {
		getText().clear();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused) {
			hideSoftInput();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final boolean ret = super.onTouchEvent(event);
		// Must be done after super.onTouchEvent(), which may have shown the keyboard.
		hideSoftInput();
		return ret;
	}

	private void hideSoftInput() {
		final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive(this)) {
			imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
		}
	}
}
