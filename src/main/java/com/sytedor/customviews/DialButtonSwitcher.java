/*
 * Lets one keypad cell flip between a digit button and a speed-dial tile, using a ViewSwitcher.
 * init adds the digit button first (child 0) and the tile second (child 1), and showQuickView
 * depends on that order. isQuickShown answers by comparing the current child with the stored tile
 * view. The speed-dial item is only stored here, so the owning layout can read it back.
 */
package com.sytedor.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.sytedor.dialer.R;
import com.sytedor.dialer.ui.subfeature.SpeedtItem;

public class DialButtonSwitcher extends ViewSwitcher {

	SpeedtItem mSdObject;

	DialpadImageButton mDialpadImageButton;

	View mSpeedView;

	public DialButtonSwitcher(Context context) {
		super(context);
		init(context);
	}

	public DialButtonSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public void init(Context context) {
		setHapticFeedbackEnabled(true);
		if (Build.VERSION.SDK_INT >= 16) {
			setBackground(null);
		} else {
			setBackgroundDrawable(null);
		}

		setInAnimation(context, android.R.anim.slide_in_left);
		setOutAnimation(context, android.R.anim.slide_out_right);
		// Halves the platform's slide durations, so each flip runs at half the default length.
		getInAnimation().setDuration(getInAnimation().getDuration() / 2);
		getOutAnimation().setDuration(getOutAnimation().getDuration() / 2);
		mSpeedView = View.inflate(context, R.layout.speeddial, null);
		((ImageView) mSpeedView.findViewById(R.id.sd_image))
				.setImageResource(R.drawable.ic_action_addquick);

		mDialpadImageButton = new DialpadImageButton(context);

		this.addView(mDialpadImageButton);
		this.addView(mSpeedView);
	}

	@Override
	public void setId(int id) {
		super.setId(id);
	}

	public boolean isQuickShown() {
		// Only true when the tile, not the digit button, is the displayed child.
		return this.getCurrentView().equals(mSpeedView);
	}

	public void showQuickView(boolean show) {
		// Index 1 is the tile and index 0 the digit button, following the addView order in init.
		if (show)
			setDisplayedChild(1);
		else
			setDisplayedChild(0);
	}

	public void setSdObject(SpeedtItem sdobject) {
		mSdObject = sdobject;
	}

	public SpeedtItem getSdObject() {
		return mSdObject;
	}

	public DialpadImageButton getDialButton() {
		return mDialpadImageButton;
	}

	public View getSpeedView() {
		return mSpeedView;
	}

	public void setImageResource(int id) {
		mDialpadImageButton.setImageResource(id);
	}

}
