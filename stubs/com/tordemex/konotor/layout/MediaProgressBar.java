// Stand-in for the Konotor in-app chat SDK, which cannot be had here.
package com.tordemex.konotor.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.tordemex.konotor.audio.AudioPlayListener;

/**
 * Progress bar of a voice message row. While its message plays it follows the player and its play
 * button shows "pause"; stopped, it is back at the start and the button shows "play".
 */
public class MediaProgressBar extends SeekBar {
	private static final long TICK_MS = 200;

	/** The row's play button; set by the adapter. */
	public ImageView playButton;
	/** The chat screen; set by the adapter. */
	public Activity parentActivity;

	private boolean mAnimating;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mAnimating)
				return;
			int duration = AudioPlayListener.getDuration();
			if (duration > 0)
				setMax(duration);
			setProgress(AudioPlayListener.getCurrentPosition());
			if (AudioPlayListener.isPlaying())
				postDelayed(this, TICK_MS);
		}
	};

	public MediaProgressBar(Context context) {
		super(context);
	}

	public MediaProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MediaProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void animateProgressBar() {
		Runnable start = new Runnable() {
			@Override
			public void run() {
				if (playButton != null)
					playButton.setImageResource(android.R.drawable.ic_media_pause);
				removeCallbacks(mTick);
				mAnimating = true;
				post(mTick);
			}
		};
		if (parentActivity != null)
			parentActivity.runOnUiThread(start);
		else
			post(start);
	}

	public void stopProgressBar() {
		mAnimating = false;
		removeCallbacks(mTick);
		setProgress(0);
		if (playButton != null)
			playButton.setImageResource(android.R.drawable.ic_media_play);
	}
}
