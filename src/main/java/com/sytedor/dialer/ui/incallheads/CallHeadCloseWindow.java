/*
 * A full-width overlay window anchored to the bottom of the screen, 30% of screen width tall, that
 * holds a centred CallHeadCloseView 15% of screen width across over a gradient background. The
 * animated show and hide methods slide the view between its resting translationY and one window
 * height lower. mIsShown stops an animated show or hide from restarting when the window is already
 * in that state. mActualPos, the resting offset, is set once after the first layout with a nonzero
 * height. getCloseRect gives the view's screen bounds so callers can hit-test against it.
 */
package com.sytedor.dialer.ui.incallheads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

class CallHeadCloseWindow extends AbstractWindow{
    public static final double WINDOW_SIZE = 0.3;
    public static final double VIEW_SIZE = 0.15;
    private Context mContext;
    private CallHeadCloseView mCloseView;
    /**
     * Stays -1 until the first layout with a nonzero height sets the resting offset; an animated
     * show before then settles at -1.
     */
    private float mActualPos = -1;
    private int mWindowSize;
    /**
     * Set before an animation starts, so a second animated call during the slide does nothing.
     */
    private boolean mIsShown;
    private long ANIM_DURATION = 250;
    private Rect mCloseRect;

    public CallHeadCloseWindow(Context context, WindowManager windowManager) {
        super(context, windowManager);
        mContext = context;
        setContentView(createContentView(), createWindowParams());
        init();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Resets the colour and marks the window shown, with no animation and no change to
     * translation.
     */
    @Override
    public void showView(){
        mCloseView.changeColor(true);
        super.showView();
        mIsShown = true;
    }

    @Override
    public void hideView(){
        super.hideView();
        mIsShown = false;
    }

    /**
     * The window is shown before the animation so the slide-up is visible.
     */
    public void showView(boolean animate) {
        mCloseView.changeColor(true);
        super.showView();
        if(animate){
            if(!mIsShown){
                mIsShown = true;
                // Start below the window and slide up into place
                mCloseView.animate().setDuration(0).setListener(null).translationY(mWindowSize).start();
                mCloseView.animate().setDuration(ANIM_DURATION).translationY(mActualPos).setInterpolator(new DecelerateInterpolator()).start();
            }
        } else {
            mIsShown = true;
        }
    }

    /**
     * The animated hide slides the view down first and hides the window only when the slide ends.
     * It then snaps the view back to mActualPos so that a later show without animation finds it in
     * place.
     */
    public void hideView(boolean animate) {
        if(animate){
            if (mIsShown) {
                mIsShown = false;
                mCloseView.animate().setDuration(ANIM_DURATION).translationY(mWindowSize).setInterpolator(new DecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                hideView();
                                mCloseView.animate().setDuration(0).setListener(null).translationY(mActualPos).start();
                            }
                        }).start();
            }
        } else {
            hideView();
        }
    }

    /**
     * The constructor evaluates its arguments left to right, so this runs before
     * createWindowParams sets mWindowSize. The listener reads mWindowSize later, at layout time.
     */
    private View createContentView(){
        mCloseView = new CallHeadCloseView(mContext);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((int) (getScreenWidth() * VIEW_SIZE),
                (int) (getScreenWidth() * VIEW_SIZE));
        frameParams.gravity = Gravity.CENTER;
        mCloseView.setLayoutParams(frameParams);
        mCloseView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Early layout passes can report a height of 0; the listener stays registered
                // until a real height arrives.
                if (mCloseView.getHeight() != 0) {
                    // Example: with a screen width of 1080 the window is 324 tall and the view is
                    // 162, so (324-162)/2 - 162/2 = 81 - 81 = 0, and the view rests at its
                    // gravity-centred spot.
                    mActualPos = (mWindowSize - mCloseView.getHeight()) / 2 - mCloseView.getHeight()/2;
                    Log.d(CallHeadCloseWindow.class.getName(), "Position: " + mActualPos);
                    mCloseView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        return mCloseView;
    }

    /**
     * Also sets mWindowSize, which the animations and mActualPos depend on. The window is not
     * focusable, so it takes no key input, and FLAG_LAYOUT_NO_LIMITS lets it extend past the
     * screen edges.
     */
    private WindowManager.LayoutParams createWindowParams(){
        mWindowSize = (int) (getScreenWidth()*WINDOW_SIZE);
        WindowManager.LayoutParams windowParams =
                new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        mWindowSize,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                        PixelFormat.TRANSLUCENT);
        windowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        return windowParams;
    }

    private void init(){
        mCloseRect = new Rect();
        // The gradient runs from fully transparent at the top to the translucent dark tint at the
        // bottom. setBackground exists only from API 16, so older versions use
        // setBackgroundDrawable.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{0,Color.parseColor("#35000000")});
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            getWindowFrame().setBackground(gradientDrawable);
        }else{
            getWindowFrame().setBackgroundDrawable(gradientDrawable);
        }
    }

    /**
     * True gives the white default and false gives red.
     */
    public void changeColor(boolean isDefefault){
        mCloseView.changeColor(isDefefault);
    }

    public Rect getCloseRect(){
        // Screen coordinates of the close view inside the bottom-anchored window
        int wy = getScreenHeight()-getHeight();
        // Layout top plus the same offset formula as mActualPos, applied to the window's current
        // height. Left and right are used as screen x because the window spans the full width.
        int vy = mCloseView.getTop() + (getHeight() - mCloseView.getHeight()) / 2 - mCloseView.getHeight()/2;
        // Example: a screen height of 1920 and a window height of 324 give wy = 1596. A view top
        // of 81 and height of 162 give vy = 81 + 81 - 81 = 81, so the rect spans y 1677 to 1839.
        // The same Rect object is returned and overwritten on every call.
        mCloseRect.set(mCloseView.getLeft(),wy + vy,mCloseView.getRight(),wy + vy + mCloseView.getHeight());
        return mCloseRect;
    }
}
