package com.sytedor.dialer.ui.incallheads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * Base for overlay windows placed directly through WindowManager. The content view is wrapped in
 * windowFrame, and the frame is what gets added, removed and repositioned. The window's position
 * and size live in params.
 */
@SuppressWarnings("ucd")
abstract class AbstractWindow implements IWindow {

    private static final String TAG = AbstractWindow.class.getSimpleName();

    public static final boolean LOG_ENABLED = false;

    private Context context;

    private WindowManager wm;

    private View view;

    private FrameLayout windowFrame;

    private WindowManager.LayoutParams params;

    private boolean windowAdded = false;

    private boolean windowVisible = true;

    private Rect windowRect;

    private DisplayMetrics displayMetrics;

    private int screenWidth, screenHeight;

    private int lastX, lastY;

    private int transX, transY;

    private boolean moveLeft, moveTop;

    private boolean isAnimating = false;

    /**
     * Records whether setSoftInputMode was last given a non-zero mode. Subclasses read it through
     * hasSoftInputMode().
     */
    private boolean mHasSoftInputMode = false;

    /**
     * Forwards animator callbacks to an optional listener and keeps isAnimating in step with the
     * animation.
     */
    class CustomAnimationListener extends AnimatorListenerAdapter {

        AnimatorListenerAdapter listener;

        public CustomAnimationListener(AnimatorListenerAdapter listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (listener != null) {
                listener.onAnimationCancel(animation);
            }
            isAnimating = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (listener != null) {
                listener.onAnimationEnd(animation);
            }
            isAnimating = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            if (listener != null) {
                listener.onAnimationRepeat(animation);
            }
            isAnimating = true;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (listener != null) {
                listener.onAnimationStart(animation);
            }
            isAnimating = true;
        }

    }

    /**
     * Constructor
     * 
     * @param context
     *            Context
     * @param wm
     *            WindowManager
     */
    public AbstractWindow(Context context, WindowManager wm) {
        // Every add, update and remove goes through wm, so it is checked up front. Context is
        // dereferenced right below, so it must not be null either.
        if (wm == null) {
            throw new IllegalArgumentException(TAG + ": WindowManager cannot be null");
        }

        this.wm = wm;
        this.context = context;
        // Screen size is read once here. onConfigurationChanged re-reads it from this same
        // DisplayMetrics instance.
        displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        windowFrame = new FrameLayout(this.context);
        windowRect = new Rect();
    }

    /**
     * Constructor
     * 
     * @param context
     *            Context
     * @param wm
     *            WindowManager
     * @param windowFrame
     *            FrameLayout
     */
    public AbstractWindow(Context context, WindowManager wm, FrameLayout windowFrame) {
        if (wm == null) {
            throw new IllegalArgumentException(TAG + ": WindowManager cannot be null");
        }

        this.wm = wm;
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        this.windowFrame = windowFrame;
        windowRect = new Rect();
    }

    /**
     * Set view for this window. The view will be added into a FrameLayout
     * windowFrame. The view must not be null otherwise an IllegalArgumentException will be thrown. If the
     * LayoutParams are null, the default
     * LayoutParams will be set.
     * 
     * @param view
     *            View
     */
    public void setContentView(View view) {
        if (view == null) {
            throw new IllegalArgumentException(TAG + ": View cannot be null");
        }

        this.view = view;
        // A view that already has a parent makes addView throw, so each view can be set only once.
        windowFrame.addView(this.view);
        // Existing params are kept. This lets the two-argument overload set its params first and
        // have them survive this call.
        if (params == null) {
            params = getDefaultLayoutParams();
        }
    }

    /**
     * Set view with specific WindowManager.LayoutParams for this window. The view must not be null otherwise an
     * IllegalArgumentException will be thrown.
     * 
     * @param view
     *            View
     * @param params
     *            LayoutParams
     */
    public void setContentView(View view, WindowManager.LayoutParams params) {
        if (view == null) {
            throw new IllegalArgumentException(TAG + ": View cannot be null");
        }

        if (params == null) {
            throw new IllegalArgumentException(TAG + ": WindowManager.LayoutParams cannot be null");
        }

        // Assigned before delegating so the one-argument overload sees non-null params and does
        // not replace them with defaults.
        this.params = params;
        this.setContentView(view);
    }

    /**
     * The method will be called when changing orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    /**
     * Animate LayoutParams.x to the given value.
     * 
     * @param x
     *            int
     */
    @Override
    @SuppressWarnings("deprecation")
    public void toX(final int x, final long duration, final Interpolator interpolator,
            final AnimatorListenerAdapter listener) {
        // The "x" property is resolved by reflection to getX/setX(int), so those must stay public
        // and int-typed. With a single value, the start value is taken from getX().
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this, "x", x);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(interpolator);
        objectAnimator.addListener(new CustomAnimationListener(listener) {
        });
        objectAnimator.start();
    }

    /**
     * Animate LayoutParams.y to the given value.
     * 
     * @param y
     *            int
     */
    @Override
    @SuppressWarnings("deprecation")
    public void toY(final int y, final long duration, final Interpolator interpolator, final AnimatorListenerAdapter listener) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this, "y", y);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(interpolator);
        objectAnimator.addListener(new CustomAnimationListener(listener) {
        });
        objectAnimator.start();
    }

    /**
     * Move the window to the given position.
     * 
     * @param x
     *            int
     * @param y
     *            int
     */
    @Override
    public void moveTo(int x, final int y) {
        // Before add(), the position is only stored in params and takes effect when the frame is
        // added.
        params.x = x;
        params.y = y;
        if (isWindowAdded()) {
            wm.updateViewLayout(windowFrame, params);
        }
    }

    /**
     * Animate the window to the given position.
     * 
     * @param toX
     *            int target x.
     * @param toY
     *            int target y.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void moveTo(final int toX, final int toY, final long duration, final Interpolator interpolator,
            final AnimatorListenerAdapter listener) {
        // Start point for setXy, which offsets from lastX/lastY rather than from the current
        // params.
        lastX = params.x;
        lastY = params.y;

        // dx and left or right
        if (params.x >= toX) {
            transX = params.x - toX;
            moveLeft = true;
        } else {
            transX = toX - params.x;
            moveLeft = false;
        }

        // dy and top or bottom
        if (params.y >= toY) {
            transY = params.y - toY;
            moveTop = true;
        } else {
            transY = toY - params.y;
            moveTop = false;
        }

        // One progress value runs from 0 to the longer axis distance, and the shorter axis is
        // scaled to it. From (0,0) to (100,40), toTrans is 100; at value 50 the window is at
        // (50,20). The run lasts the given duration.
        final int toTrans = Math.max(transX, transY);
        // "xy" maps to getXy/setXy. Because getXy returns 0, the animation always starts at 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this, "xy", toTrans);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(interpolator);
        objectAnimator.addListener(new CustomAnimationListener(listener));
        objectAnimator.start();
    }

    /**
     * Add the window through WindowManager.addView().
     */
    @Override
    public void add() {
        // The guard makes repeated calls harmless; the frame is handed to WindowManager only once
        // until remove().
        if (!windowAdded) {
            wm.addView(windowFrame, params);
            windowAdded = true;
        }
    }

    /**
     * @return WindowManager.LayoutParams
     */
    public WindowManager.LayoutParams getDefaultLayoutParams() {

        // Full-screen overlay sized to the screen as read at construction or on the last
        // configuration change. FLAG_NOT_FOCUSABLE keeps key and input-method focus away from this
        // window.
        return new WindowManager.LayoutParams(screenWidth, screenHeight, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    }

    @Override
    public void setSoftInputMode(int modeValue) {
        // Requires params to exist, so call this only after setContentView. A mode of 0 only
        // clears the flag and leaves the previous softInputMode in params.
        WindowManager.LayoutParams attrs = getLayoutParams();
        if (modeValue != 0) {
            attrs.softInputMode = modeValue;
            mHasSoftInputMode = true;
        } else {
            mHasSoftInputMode = false;
        }
    }

    protected final boolean hasSoftInputMode() {
        return mHasSoftInputMode;
    }

    /**
     * Add the window through WindowManager.addView(), shown or hidden.
     */
    public void add(boolean showView) {
        if (!windowAdded) {

            // Visibility is set before addView so the window first appears in the requested state.
            if (showView) {
                showView();
            } else {
                hideView();
            }
            wm.addView(windowFrame, params);
            windowAdded = true;
        }
    }

    /**
     * Remove the window through WindowManager.removeView().
     */
    @Override
    public void remove() {
        if (windowAdded) {
            wm.removeView(windowFrame);
            // Cleared so a later add() can attach the frame again.
            windowAdded = false;
        }
    }

    /**
     * Make the window visible.
     */
    @Override
    public void showView() {
        // Frames start visible. The guard skips redundant setVisibility calls; hiding uses GONE,
        // not INVISIBLE.
        if (!windowVisible) {
            windowVisible = true;
            windowFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Make the window invisible.
     */
    @Override
    public void hideView() {
        if (windowVisible) {
            windowVisible = false;
            windowFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Get LayoutParams.x
     * 
     * @return int
     */
    @Override
    public int getX() {
        return params.x;
    }

    /**
     * Set LayoutParams.x
     * 
     * @param x
     *            int
     */
    @Override
    public void setX(int x) {
        params.x = x;

        // Position changes reach WindowManager only while added; otherwise they wait in params.
        if (isWindowAdded()) {
            wm.updateViewLayout(windowFrame, params);
        }
    }

    /**
     * Get LayoutParams.y
     * 
     * @return int
     */
    @Override
    public int getY() {
        return params.y;
    }

    /**
     * Set LayoutParams.y
     * 
     * @param y
     *            int
     */
    @Override
    public void setY(int y) {
        params.y = y;

        if (isWindowAdded()) {
            wm.updateViewLayout(windowFrame, params);
        }
    }

    /**
     * @return Rect
     */
    @Override
    public Rect getRect() {
        // Negative width or height are the MATCH_PARENT/WRAP_CONTENT constants, so the frame's
        // measured size is used instead; that is 0 before layout. The same Rect is returned and
        // overwritten on every call.
        this.windowRect.set(params.x, params.y, params.x + (params.width < 0 ? getWindowFrame().getWidth() : params.width),
                params.y + (params.height < 0 ? getWindowFrame().getHeight() : params.height));
        return this.windowRect;
    }

    /**
     * @return int
     */
    public int getXy() {
        return 0;

    }

    /**
     * @param value
     *            int
     */
    public void setXy(int value) {
        // Ties go to the else branch, where y drives and x is scaled by transX/transY, which is 1
        // in that case.
        if (transX > transY) {

            // dx
            if (moveLeft) {
                params.x = lastX - value;
            } else {
                params.x = lastX + value;
            }

            if (transX > 0) {
                // lastY -> toY
                if (moveTop) {
                    // Multiply before dividing to keep integer precision: 40*50/100 is 20, while
                    // 40/100*50 would be 0.
                    params.y = lastY - transY * value / transX;
                } else {
                    params.y = lastY + transY * value / transX;
                }
            }
        } else {
            // dy
            if (moveTop) {
                params.y = lastY - value;
            } else {
                params.y = lastY + value;
            }

            // Guards the division when both distances are 0, which happens when the target equals
            // the start.
            if (transY > 0) {
                // lastX -> toX
                if (moveLeft) {
                    params.x = lastX - transX * value / transY;
                } else {
                    params.x = lastX + transX * value / transY;
                }
            }
        }

        if (isWindowAdded()) {
            wm.updateViewLayout(windowFrame, params);
        }
    }

    /**
     * Get the WindowManager that is used for adding a view,
     * 
     * @return WindowManager
     */
    public WindowManager getWindowManager() {
        return wm;
    }

    /**
     * @return boolean
     */
    public boolean isAnimating() {
        return isAnimating;
    }

    /**
     * Get the frame for this window.
     * 
     * @return View
     */
    public View getWindowFrame() {
        return windowFrame;
    }

    /**
     * Get the WindowManager.LayoutParams for this window.
     * 
     * @return LayoutParams
     */
    public WindowManager.LayoutParams getLayoutParams() {
        return params;
    }

    /**
     * Check whether the window is already added by WindowManager or not.
     * 
     * @return boolean
     */
    public boolean isWindowAdded() {
        return windowAdded;
    }

    /**
     * Check whether the window is visible or invisible (VISIBLE OR GONE)
     * 
     * @return boolean
     */
    public boolean isWindowVisible() {
        return windowVisible;
    }

    /**
     * Get the window content.
     * 
     * @return View
     */
    @Override
    public View getContentView() {
        return view;
    }

    /**
     * @return int
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * @return int
     */
    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    public int getWidth() {
        return params.width;
    }

    @Override
    public int getHeight() {
        return params.height;
    }

    @Override
    public int getLeft() {
        return params.x;
    }

    @Override
    public int getTop() {
        return params.y;
    }

    @Override
    public int getRight() {
        // Uses params.width as stored. Unlike getRect, negative layout constants are not replaced
        // by the measured size.
        return params.x + params.width;
    }

    @Override
    public int getBottom() {
        return params.y + params.height;
    }

    protected static int dpToPx(Context context, int dimens) {
        // The int cast truncates the result: 12 dp is 24 px at density 2.0 and 18 px at density
        // 1.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimens, context.getResources()
                .getDisplayMetrics());
    }

}
