package com.sytedor.dialer.ui.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.sytedor.dialer.R;

/**
 * A preference row with a horizontal progress bar under its title and summary. A progress of -1
 * means idle: the bar is hidden. Any other value shows the bar filled to that value out of the
 * maximum set with setMaxValue.
 */
public class ProgressBarPreference extends Preference {

	private int mMaxValue = 100;
	private int mProgress = -1;

	public ProgressBarPreference(Context context) {
		this(context, null);
	}

	public ProgressBarPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.preferenceStyle);
	}

	public ProgressBarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.preference_progressbar);
	}

	public void setMaxValue(int max) {
		if (mMaxValue != max) {
			mMaxValue = max;
			notifyChanged();
		}
	}

	public int getMaxValue() {
		return mMaxValue;
	}

	/**
	 * -1 hides the bar; values above the maximum show a full bar.
	 */
	public void setProgress(int progress) {
		if (mProgress != progress) {
			mProgress = progress;
			notifyChanged();
		}
	}

	public int getProgress() {
		return mProgress;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.progress_preference);
		if (bar != null) {
			if (mProgress == -1) {
				bar.setVisibility(View.GONE);
			} else {
				bar.setMax(mMaxValue);
				bar.setProgress(Math.min(mProgress, mMaxValue));
				bar.setVisibility(View.VISIBLE);
			}
		}
	}
}
