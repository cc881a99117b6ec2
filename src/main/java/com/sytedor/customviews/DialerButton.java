/*
 * Gives an image button a press animation and tracks long presses before passing every touch to
 * the normal ImageView click handling. The drawable must be a TransitionDrawable. A press starts a
 * one-second crossfade, and a release or cancel reverses it within the tap timeout. On each press,
 * a fresh Handler posts message 1 after the long-press timeout, and that message sets mLongClick.
 * Releasing or cancelling removes the pending message.
 */
package com.sytedor.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class DialerButton extends ImageView {

	private TransitionDrawable transition;
	/**
	 * Becomes true only if the delayed handler message arrives before the finger lifts.
	 */
	private Boolean mLongClick = false;
	private Handler handler;

	public DialerButton(final Context context) {
		super(context, null, 0);
	}

	public DialerButton(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public DialerButton(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public void setOnClickListener(final View.OnClickListener l) {
		super.setOnClickListener(l);
	}

	@Override
	public void setOnLongClickListener(final View.OnLongClickListener l) {
		super.setOnLongClickListener(l);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		// Cast on every event, so any drawable other than a TransitionDrawable throws a
		// ClassCastException here.
		transition = (TransitionDrawable) getDrawable();
		transition.setCrossFadeEnabled(true);
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			transition.startTransition(1000);
			mLongClick = false;
			// A new handler is made for each press, so UP and CANCEL act on the one created by the
			// latest DOWN.
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(final Message msg) {
					mLongClick = true;
					return true;
				}
			});
			handler.sendEmptyMessageDelayed(1, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_CANCEL:
			// Removing message 1 stops a late long-press flag from being set after the gesture
			// ends.
			handler.removeMessages(1);
			transition.reverseTransition(ViewConfiguration.getTapTimeout());
			mLongClick = false;
			break;
		case MotionEvent.ACTION_UP:
			handler.removeMessages(1);
			transition.reverseTransition(ViewConfiguration.getTapTimeout());
			if (!mLongClick) {
				mLongClick = false;
			}
			break;

		}
		// The superclass still handles the event, so the click and long-click listeners fire as
		// usual.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
	}

}
