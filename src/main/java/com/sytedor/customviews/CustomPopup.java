/*
 * Hosts one panel view centered in this full-size container, drops it in from above with a bounce,
 * lets the user drag it vertically, and slides it out the bottom on dismissal. Layout centers the
 * panel and, the first time it has a nonzero size, posts show() 600 ms later. show() records the
 * resting top in TOP and, when the drop ends, the panel's bottom edge in the static
 * MIN_SCROLL_DISTANCE. Touches go through the gesture detector: onScroll moves the panel and
 * onFling may dismiss it. On release, onTouchEvent compares mCurrentPosition with
 * MIN_SCROLL_DISTANCE to dismiss or snap back to TOP, and after the slide-out the panel is removed
 * and the PopupListener is told.
 */
package com.sytedor.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.sytedor.dialer.utils.L;

public class CustomPopup extends ViewGroup {
	private static final float MAX_ROTATION = 10f;
	private static final int MAX_SETTLE_DURATION = 300;
	private static final int ANIM_DURATION = 300;
	/**
	 * Compared with the raw pixel travel between the fling's down and up events, with no density
	 * scaling.
	 */
	private static final int MIN_FLING_DISTANCE = 300;

	private static final int MIN_WIDTH = 200;
	private static final int MIN_HEIGHT = 200;
	private static final int MIN_MARGIN = 120;

	/**
	 * Set once the show runnable is posted; nothing in this class clears it, so later layout
	 * passes do not post it again.
	 */
	private boolean mAnimating = false;
	private int WIDTH = 200;
	private int HEIGHT = 200;
	/**
	 * Resting y of the panel, set by show(); upward drags are clamped so the panel cannot rise
	 * above it, and releases snap back to it.
	 */
	private int TOP = 0;
	private float mLastY = 0f;
	private float mLastAngle = 0f;
	private Paint mPaint;
	protected Bitmap bmp;
	private boolean mInflated = false;
	private VelocityTracker mVelocityTracker;
	private boolean mYScroll = false;
	private static float mDistance = 0f;
	private GestureDetector mGestureDetector;
	private boolean isShowing = false;
	private boolean mDismissing = false;
	/**
	 * Static, so every instance shares it. Holds the panel's bottom edge at rest: with a 1000 px
	 * container and a 400 px panel, TOP is 300 and this becomes 700.
	 */
	private static int MIN_SCROLL_DISTANCE = 0;

	private float mCurrentAngle = 0f;
	/**
	 * Panel y as last recorded by a drag, snap-back or dismiss; onTouchEvent reads it on release.
	 */
	private float mCurrentPosition = 0f;

	Context mContext;
	int mR = 0;
	int mG = 0;
	int mB = 0;
	ViewGroup mPopupWindow;
	PopupListener mPopupListener;

	public CustomPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(attrs);
	}

	public CustomPopup(Context context) {
		this(context, null, 0);
	}

	public CustomPopup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomPopup(Context context, int width, int height) {
		this(context, null, 0);
		setSize(width, height);

	}

	/**
	 * A non-null attribute set means the view came from XML, and onAttachedToWindow then takes its
	 * first child as the panel instead of creating one.
	 */
	private void init(AttributeSet attributeSet) {
		if (attributeSet == null) {
			mInflated = false;

		}
		if (attributeSet != null)
			mInflated = true;

		setWillNotDraw(false);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.rgb(255, 255, 255));
		mPaint.setStyle(Paint.Style.FILL);
		// setLayerType exists from API 11; the software layer is composited with mPaint, whose
		// shadow settings follow.
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(LAYER_TYPE_SOFTWARE, mPaint);
		}
		mPaint.setShadowLayer(10, 0, 5, Color.argb(128, 0, 0, 0));

		mGestureDetector = new GestureDetector(mContext, mSimpleOnGestureListener);
		// Obtained here for the first gesture; onTouchEvent obtains a new one if this is null.
		mVelocityTracker = VelocityTracker.obtain();

	}

	/**
	 * A negative lp.height (MATCH_PARENT or WRAP_CONTENT) sends the panel through measureChild; a
	 * fixed height measures it exactly at lp.width by lp.height. The container itself reports the
	 * full spec sizes.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (mPopupWindow != null) {
			LayoutParams lp = mPopupWindow.getLayoutParams();
			if (lp == null) {
				// Default params give the panel full width and wrapped height, so it takes the
				// measureChild branch below.
				lp = new LayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				mPopupWindow.setLayoutParams(lp);
			}
			if (lp.height < 0) {
				measureChild(mPopupWindow, widthMeasureSpec - convertPixelsToDp(MIN_MARGIN), heightMeasureSpec - convertPixelsToDp(MIN_MARGIN));
			} else {
				mPopupWindow.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
			}
		}

		setMeasuredDimension(width, height);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Scales by densityDpi / 160 and truncates: at 320 dpi, 10.7 dp gives 21.4, returned as 21.
	 */
	public int convertDpToPixel(float dp) {
		Resources resources = getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * Inverse of convertDpToPixel, also truncated: at 320 dpi, MIN_MARGIN of 120 gives 60.
	 */
	public int convertPixelsToDp(float px) {
		Resources resources = getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return (int) dp;
	}

	public void dismissPopup() {
		dismiss();
	}

	/**
	 * Centers the panel: a 1080 x 1920 container with an 800 x 600 panel gives l_ = 140 and t_ =
	 * 660. Until show() has run the panel is kept at alpha 0, so it is not seen in the centered
	 * spot before the drop-in.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mPopupWindow != null) {
			if (!isShowing) {
				mPopupWindow.setAlpha(0f);
			}
			int l_ = (getMeasuredWidth() - mPopupWindow.getMeasuredWidth()) / 2;
			int t_ = (getMeasuredHeight() - mPopupWindow.getMeasuredHeight()) / 2;
			mPopupWindow.layout(l_, t_, l_ + mPopupWindow.getMeasuredWidth(), t_ + +mPopupWindow.getMeasuredHeight());
			// Waits for a nonzero measured size so show() computes its target from real
			// dimensions.
			if (mPopupWindow.getMeasuredWidth() != 0 && mPopupWindow.getMeasuredHeight() != 0 && !mAnimating) {
				mAnimating = true;
				postDelayed(new Runnable() {

					@Override
					public void run() {
						L.d("Check visibility: Made Invisible");
						// Hidden first; show() repositions it above the container before making it
						// visible again.
						mPopupWindow.setVisibility(INVISIBLE);
						show();
						isShowing = true;
					}
				}, 600);

			}
		}
	}

	/**
	 * Chooses the panel: one already attached by setContentView is kept, an XML-inflated view uses
	 * its first child, and otherwise an empty RelativeLayout is added.
	 */
	@Override
	protected void onAttachedToWindow() {
		if (mPopupWindow != null && mPopupWindow.getParent() == this) {
			// A panel given to setContentView is kept.
		} else if (mInflated) {
			mPopupWindow = (ViewGroup) getChildAt(0);
		} else {
			mPopupWindow = new RelativeLayout(getContext());
			addView(mPopupWindow);
		}
		super.onAttachedToWindow();
	}

	public void setContentView(View v) {
		// The view must be a RelativeLayout or the cast throws; it replaces the current panel as
		// the child.
		if (mPopupWindow != null) {
			removeView(mPopupWindow);
		}
		mPopupWindow = ((RelativeLayout) v);
		addView(mPopupWindow);
		requestLayout();
	}

	/**
	 * A size over the current measured size is cut to that size minus 60 px for height or 40 px
	 * for width: with a measured height of 1000, a request of 1200 becomes 940.
	 */
	public void setSize(int width, int height) {
		int ltHeight = 0, ltWidth = 0;
		ltHeight = height;
		ltWidth = width;
		if (ltHeight > getMeasuredHeight()) {
			ltHeight = getMeasuredHeight() - 60;
		}
		if (ltWidth > getMeasuredWidth()) {
			ltWidth = getMeasuredWidth() - 40;
		}
		WIDTH = ltWidth;
		HEIGHT = ltHeight;
		requestLayout();

	}

	/**
	 * Places the panel one container height above its top, then animates y down to the centered
	 * top over 500 ms with the bounce interpolator.
	 */
	public void show() {

		L.d("Check visibility: Made Visible");
		mDismissing = false;
		mPopupWindow.setY(-getHeight());
		mPopupWindow.setVisibility(VISIBLE);
		mPopupWindow.setAlpha(1.0f);
		int t_ = (getMeasuredHeight() - mPopupWindow.getMeasuredHeight()) / 2;
		ViewPropertyAnimator animator = mPopupWindow.animate().y(t_).setDuration(500).setListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				// The listener stays on the view's shared ViewPropertyAnimator across animate()
				// calls, so it is cleared to keep later snap-back and drag animations from
				// resetting MIN_SCROLL_DISTANCE.
				mPopupWindow.animate().setListener(null);
				MIN_SCROLL_DISTANCE = (int) ((mPopupWindow.getY()) + mPopupWindow.getHeight());
			}
		}).setInterpolator(new PopupBounceInterpolator());

		animator.start();

		TOP = t_;
	}

	/**
	 * Gestures reach the detector first, which drags or flings the panel. On release, a panel top
	 * past MIN_SCROLL_DISTANCE dismisses: with TOP 300 and a 400 px panel the limit is 700, so the
	 * panel must be dragged down more than its own height. Otherwise it animates back to TOP over
	 * 200 ms.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_MOVE:
			// Velocity is gathered from move events only, in pixels per second;
			// getDurationForVelocity reads it.
			mVelocityTracker.addMovement(event);
			mVelocityTracker.computeCurrentVelocity(1000);
			break;

		case MotionEvent.ACTION_UP:
			// A slide-out is already running, so this release neither snaps back nor dismisses
			// again.
			if (mDismissing) {
				break;
			}
			if (mCurrentPosition > MIN_SCROLL_DISTANCE) {
				L.d("OnTouch : " + MIN_SCROLL_DISTANCE + " Current Position: " + mCurrentPosition);
				dismiss();

			} else {
				ViewPropertyAnimator viewPropertyAnimator = mPopupWindow.animate().setInterpolator(new AccelerateInterpolator()).setDuration(200);
				viewPropertyAnimator.y(TOP).start();
				// Read as the snap-back starts, so it holds the y before the panel moves.
				mCurrentPosition = mPopupWindow.getY();
			}
			break;
		}
		return true;
	}

	/**
	 * Takes the gesture from the panel's children once a vertical drag is under way and the panel
	 * itself is not scrolled.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		super.onInterceptTouchEvent(ev);
		if (mPopupWindow.getScrollY() == 0 && mYScroll) {
			return true;
		}
		return false;
	}

	/**
	 * With currentY 0, dy is minus the panel's y. Example: height 1000 and panel y 500 give a
	 * ratio of 0.5, a sine term of 0 and a distance of 500; at 2000 px/s that is 4 x 250 = 1000
	 * ms, capped to 300. With no velocity, the fallback (0.5 + 100) x 100 also caps to 300.
	 */
	private int getDurationForVelocity() {
		float currentY = 0;
		float y_Velocity = mVelocityTracker.getYVelocity();
		int height = getHeight();
		float dy = 0;
		if (Build.VERSION.SDK_INT > 11) {
			dy = currentY - mPopupWindow.getY();
		}
		int halfHeight = height / 2;
		float distanceRatio = Math.min(1.0f, 1.0f * Math.abs(dy) / height);
		float distance = halfHeight + halfHeight * distanceInfluenceForSnapDuration(distanceRatio);

		int duration;
		y_Velocity = Math.abs(y_Velocity);
		if (y_Velocity > 0) {
			duration = 4 * Math.round(1000 * Math.abs(distance / y_Velocity));
		} else {
			float pageDelta = (float) Math.abs(dy) / height;
			duration = (int) ((pageDelta + 100) * 100);
		}
		return Math.min(duration, MAX_SETTLE_DURATION);
	}

	/**
	 * Maps a ratio in 0..1 onto the sine of about -0.236..0.236 radians, so the result stays
	 * within about plus or minus 0.233.
	 */
	float distanceInfluenceForSnapDuration(float f) {
		f -= 0.5f; // center the values about 0.
		f *= 0.3f * Math.PI / 2.0f;
		return (float) Math.sin(f);
	}

	public void addAction(View v, View.OnClickListener onClickListener) {
		v.setOnClickListener(onClickListener);
	}

	/**
	 * A zero-duration animation moves the panel by the offset on the next frame; the y read right
	 * after start() is what the release check compares.
	 */
	private void movePopup(float movement, boolean up) {
		ViewPropertyAnimator viewPropertyAnimator = mPopupWindow.animate().setInterpolator(new LinearInterpolator()).setDuration(0);

		viewPropertyAnimator.yBy(movement).start();
		mCurrentPosition = mPopupWindow.getY();

	}

	public void setPopupListener(PopupListener popupListener) {
		mPopupListener = popupListener;
	}

	/**
	 * mDismissing makes ACTION_UP ignore releases during the 300 ms linear slide. Only when the
	 * slide ends is the panel removed and the listener called.
	 */
	private void dismiss() {
		L.d("Dismiss", " Check  : " + getDurationForVelocity());
		mDismissing = true;
		ViewPropertyAnimator viewPropertyAnimator = mPopupWindow.animate().setInterpolator(new LinearInterpolator()).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				removeView(mPopupWindow);
				onDismiss();
			}
		});

		// Moving the top to the container height puts the whole panel below the bottom edge.
		viewPropertyAnimator.y(getHeight()).start();

		mCurrentPosition = mPopupWindow.getTranslationY();
	}

	private void onDismiss() {
		if (mPopupListener != null) {
			mPopupListener.onDismiss();
		}
	}

	/**
	 * distanceY is the previous y minus the current one, so a finger moving down gives a negative
	 * value, and -distanceY moves the panel down with it.
	 */
	GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			mYScroll = false;
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (mPopupWindow.getScrollY() == 0) {
				// This check runs before mYScroll is armed below, so the first vertical scroll of
				// a gesture only arms dragging. An upward step that would pass TOP stops exactly
				// at it: TOP 300, y 310 and distanceY 20 move the panel by -10 to 300.
				if (mYScroll && Math.abs(distanceY) > Math.abs(distanceX)) {
					if (mPopupWindow.getY() - distanceY <= TOP) {
						if (distanceY > 0) {

							movePopup(TOP - mPopupWindow.getY(), false);
						} else {
							movePopup(-distanceY, false);
						}
					} else {
						movePopup(-distanceY, false);
					}

				}
				if (!mYScroll && Math.abs(distanceY) > Math.abs(distanceX)) {
					// the first mostly vertical scroll starts dragging the popup
					mDistance = distanceY;
					mYScroll = true;
				}
			}
			return true;
		}

		// Dismisses on a downward, mostly vertical swipe over 300 px whose velocity is also mostly
		// vertical; for other flings the release check decides.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float deltaY = e2.getY() - e1.getY();
			float deltaX = e2.getX() - e1.getX();
			if (deltaY > 0 && Math.abs(deltaY) > Math.abs(deltaX) && Math.abs(deltaY) > MIN_FLING_DISTANCE && Math.abs(velocityY) > Math.abs(velocityX)) {
				L.d("OnFling: " + Math.abs(deltaY));
				dismiss();
			}
			return true;
		}
	};

	/**
	 * onDismiss is called after the panel has slid out and been removed.
	 */
	public interface PopupListener {
		public void onDismiss();
	}

	private void clearValues() {
		mCurrentAngle = 0f;
		mCurrentPosition = 0f;
		mLastAngle = 0f;
		mLastY = 0f;
	}
}
