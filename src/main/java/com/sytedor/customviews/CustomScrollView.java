/*
 * Scrolls its own content vertically between a closed position (scrollY 0) and an open one
 * (scrollY mTop), with its first child laid out mTop pixels down so opening brings it to the top.
 * The gesture detector latches each gesture to its first dominant axis. Vertical drags move the
 * scroll within 0..mTop and report progress as 1 - scrollY / mTop, so 1 is closed and 0 is open. A
 * release snaps by the last drag direction and a vertical fling by its sign, both through the
 * Scroller that computeScroll steps each frame. Opening disables the view, so touches are then
 * consumed without scrolling until close() is called.
 */
package com.sytedor.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;
import android.widget.Toast;

public class CustomScrollView extends ViewGroup {
	private static final String TAG = CustomScrollView.class.getSimpleName();

	/**
	 * Static and refilled from the platform's animation durations by each new instance.
	 */
	private static int LONG_ANIM_DURATION = 0;
	private static int SHORT_ANIM_DURATION = 0;
	private static int MEDIUM_ANIM_DURATION = 0;

	private boolean mIsScrolling = false;
	private boolean mIsScrollingToTop = false;
	private GestureDetector mGestureDetector;
	private int mTopPadding;
	private int mTop = 0;
	/**
	 * Latch the gesture's first dominant axis; only a vertical latch scrolls.
	 */
	private boolean mXScored = false;
	private boolean mYScored = false;
	/**
	 * Set when a fling has already started a snap, so the release does not start another.
	 */
	private boolean mIsFling = false;
	/**
	 * Direction of the last vertical step; true (finger moving up) makes a release snap open.
	 */
	private boolean mIsScrollUp = true;
	private boolean mIsOpen = false;
	private OnScrollListener mOnScrollListener;
	private Scroller mScroller;

	public interface OnScrollListener {
		public void onScroll(CustomScrollView scrollView, float progress);

		public void onClose();

		public void onOpen();

	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public CustomScrollView(Context context) {
		this(context, null, 0);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(AttributeSet attrs) {
		mGestureDetector = new GestureDetector(getContext(), mListener);
		// Placeholder value; onMeasure replaces it before layout uses mTop.
		mTopPadding = (int) convertDpToPixel(50, getContext());

		LONG_ANIM_DURATION = getResources().getInteger(android.R.integer.config_longAnimTime);
		MEDIUM_ANIM_DURATION = getResources().getInteger(android.R.integer.config_mediumAnimTime);
		SHORT_ANIM_DURATION = getResources().getInteger(android.R.integer.config_shortAnimTime);
		mScroller = new Scroller(getContext(), new DecelerateInterpolator());

	}

	/**
	 * While enabled, feeds the detector and takes over the touch stream once a vertical drag has
	 * begun; while disabled, children get every event.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isEnabled()) {
			mGestureDetector.onTouchEvent(ev);
			return mIsScrolling;
		}
		return false;
	}

	/**
	 * Children are measured with this view's own specs. mTop works out to 250 dp in pixels: at 480
	 * dpi (factor 3) and a height of 2000, mTopPadding is 2000 - 750 = 1250 and mTop is 750.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = this.getChildCount();
		if (this.getChildCount() > 0) {
			for (int i = 0; i < count; i++) {
				View child = this.getChildAt(i);
				child.measure(widthMeasureSpec, heightMeasureSpec);
			}
		}
		mTopPadding = (int) convertDpToPixel(250, getContext());
		mTopPadding = getMeasuredHeight() - mTopPadding;
		mTop = getMeasuredHeight() - mTopPadding;
	}

	/**
	 * Only the first child is placed, full width, starting mTop below the content top.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = this.getChildCount();
		if (count > 0) {
			View child = this.getChildAt(0);
			child.layout(0, mTop, this.getWidth(), mTop + child.getMeasuredHeight());
		}
	}

	/**
	 * Both branches return true, so touches are consumed even while disabled. On up or cancel
	 * after a non-fling drag, the view snaps toward the last drag direction, and then the gesture
	 * flags are cleared.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isEnabled()) {
			mGestureDetector.onTouchEvent(ev);
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!mIsFling && mIsScrolling) {
					if (mIsScrollUp) {
						scrollToTop();
					} else {
						scrollToEnd();
					}
				}
				resetAfterTouch();
				break;
			}
			return true;
		}
		return true;
	}

	private void resetAfterTouch() {
		mIsScrolling = false;
		mXScored = false;
		mYScored = false;
		mIsFling = false;
	}

	GestureDetector.SimpleOnGestureListener mListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			resetAfterTouch();
			return true;
		}

		// Clamps each step so scrollY stays in 0..mTop: with mTop 750 and scrollY 700, a step of
		// 80 is cut to 50, landing exactly at 750.
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (!mXScored && !mYScored && Math.abs(distanceX) > Math.abs(distanceY)) {
				mXScored = true;
				mYScored = false;
			}else if (!mXScored && !mYScored && Math.abs(distanceX) < Math.abs(distanceY)) {
				mYScored = true;
				mXScored=false;
			}
			if(mYScored)
			{ 
				if (distanceY < 0) {
					// clamp the scroll so it does not go below 0
					if (getScrollY() == 0) {
						return true;
					} else {
						if (getScrollY() + distanceY < 0) {
							distanceY = -getScrollY();
						}
					}
					mIsScrollUp = false;
				} else {
					// Already fully open, so an upward step changes nothing.
					if (getScrollY() == mTop) {
						return true;
					} else {
						if (getScrollY() + distanceY > mTop) {
							distanceY = mTop - getScrollY();
						}
					}

					mIsScrollUp = true;
				}
				mIsScrolling = true;
				scrollBy(0, (int) distanceY);
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(CustomScrollView.this, 1 - (float) getScrollY() / (float) mTop);
				}
			}
			return true;
		}

		// A positive velocityY means the finger moved down, which closes; otherwise the fling
		// opens.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if ((mYScored || mIsScrolling) && Math.abs(velocityX) < Math.abs(velocityY)) {
				mIsFling = true;
				if (velocityY > 0) {
					scrollToEnd();
				} else {
					scrollToTop();
				}
			}
			return true;
		}
	};

	/**
	 * onClose is called here only when already at 0, because smoothScrollTo then starts nothing
	 * and computeScroll would not report it.
	 */
	private void scrollToEnd() {
		if (mOnScrollListener != null && getScrollY() == 0) {
			mOnScrollListener.onClose();
		}
		smoothScrollTo(0, 0, 0, SHORT_ANIM_DURATION);
		mIsOpen = false;
		setEnabled(true);
	}

	private void scrollToTop() {
		if (mOnScrollListener != null && getScrollY() == mTop) {
			mOnScrollListener.onOpen();
		}
		smoothScrollTo(0, mTop, 0, SHORT_ANIM_DURATION);
		// Disabled while open, so only close() brings back touch scrolling.
		setEnabled(false);
		mIsOpen = true;
	}

	/**
	 * Runs each frame while the Scroller is active, applying its current y and reporting progress;
	 * postInvalidate asks for the next frame.
	 */
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			scrollTo(0, y);
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(CustomScrollView.this, 1 - (float) getScrollY() / (float) mTop);
			}
			// These fire on each frame the scroller reports at its final value, so listeners may get
			// them more than once.
			if (mOnScrollListener != null && getScrollY() == 0 && mScroller.getFinalY() == 0) {
				mOnScrollListener.onClose();
			}
			if (mOnScrollListener != null && getScrollY() == mTop && mScroller.getFinalY() == mTop) {
				mOnScrollListener.onOpen();
			}
			postInvalidate();
		}
	}

	/**
	 * Unlike CustomPopup's version, this keeps the fraction: 50 dp at 240 dpi is 75.0.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Returns early when there is no child or no distance. The computed duration uses dx and the
	 * height. Every caller here scrolls only vertically with dx 0, giving pageDelta 0 and (0 +
	 * 100) x 100 = 10000 ms, capped to LONG_ANIM_DURATION. Every caller also passes
	 * SHORT_ANIM_DURATION, which replaces that value.
	 */
	private void smoothScrollTo(int x, int y, int velocity, int animDuration) {
		if (getChildCount() == 0) {
			// Nothing to do.
			return;
		}
		int duration;

		int sx = getScrollX();
		int sy = getScrollY();
		int dx = x - sx;
		int dy = y - sy;
		if (dx == 0 && dy == 0) {
			return;
		}

		final int width = getHeight();
		final int halfWidth = width / 2;
		final float distanceRatio = Math.min(1f, 1.0f * Math.abs(dx) / width);
		final float distance = halfWidth + halfWidth * distanceInfluenceForSnapDuration(distanceRatio);

		velocity = Math.abs(velocity);
		if (velocity > 0) {
			duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
		} else {
			final float pageDelta = (float) Math.abs(dx) / (width );
			duration = (int) ((pageDelta + 100) * 100);
		}
		duration = Math.min(duration, LONG_ANIM_DURATION);

		// -1 means use the computed duration
		if(animDuration != -1)
			duration = animDuration;
		
		// invalidate() leads to computeScroll, which steps the scroll frame by frame.
		mScroller.startScroll(sx, sy, dx, dy, duration);
		invalidate();
	}

	float distanceInfluenceForSnapDuration(float f)
	{
		f -= 0.5f; // center the values about 0.
		f *= 0.3f * Math.PI / 2.0f;
		return (float) Math.sin(f);
	}

	/**
	 * Logging helper: w logs at debug level like d, and t shows a short toast.
	 */
	private static class L {
		public static final boolean LOG_ENABLED = true;
		public static final boolean TOAST_ENABLED = true;

		public static void d(String tag, String s) {
			if (LOG_ENABLED) {
				Log.d(tag, s);
			}
		}

		public static void d(String s) {
			if (LOG_ENABLED) {
				Log.d(TAG, s);
			}
		}

		public static void w(String s) {
			if (LOG_ENABLED) {
				Log.d(TAG, s);
			}
		}

		public static void t(Context context, String s) {
			if (TOAST_ENABLED) {
				Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.mOnScrollListener = onScrollListener;
	}

	/**
	 * Without animation the Scroller is not started, so computeScroll reports no progress or
	 * onOpen for the jump.
	 */
	public void open(boolean animate) {
		if (animate) {
			smoothScrollTo(0, mTop, 0, SHORT_ANIM_DURATION);
		} else {
			scrollTo(0, mTop);
		}
		setEnabled(false);
		mIsOpen = true;

	}

	public void close(boolean animate) {
		if (animate) {
			smoothScrollTo(0, 0, 0, SHORT_ANIM_DURATION);
		} else {
			scrollTo(0, 0);
		}
		setEnabled(true);
		mIsOpen = false;
	}

}
