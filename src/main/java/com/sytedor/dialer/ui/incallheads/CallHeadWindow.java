/*
 * Shows a round contact photo in a floating phone-type overlay window that rests against the left
 * or right screen edge and can be tapped, dragged, flung or dropped on a close target. Touches go
 * to onTouch, which feeds a GestureDetector first and then handles down, move and up itself. Tap
 * and fling decisions come from the detector callbacks, while drag and drop are handled in
 * onTouch. Every animated move uses WindowAnimationListener, which blocks touches until the
 * animation ends. The last position is tracked separately for portrait and landscape, written to
 * preferences on remove and read back on add. The close target and the action view belong to the
 * listener, which must be the Context passed to the constructor.
 */
package com.sytedor.dialer.ui.incallheads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.sytedor.contactphotomanager.ContactPhotoManager;
import com.sytedor.dialer.R;
import com.sytedor.dialer.utils.L;
import com.sytedor.dialer.utils.StraightLine;
import com.sytedor.fridaybase.db.PreferenceApp;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Extends the window base with drag, fling and tap handling, and with a remembered position for
 * each orientation.
 */
class CallHeadWindow extends AbstractWindow implements View.OnTouchListener {

    public static final String TAG = CallHeadWindow.class.getSimpleName();

    private Context mContext;

    private WindowManager.LayoutParams mChatHeadParams;

    private CircleImageView mChatHeadView;

    /**
     * Window position captured on ACTION_DOWN; each move adds the finger's raw offset from
     * initialTouchX and initialTouchY to it.
     */
    private int mInitialX;

    private int mInitialY;

    private float initialTouchX;

    private float initialTouchY;

    private int mActionViewWidth;

    private int mActionViewHeight;

    /**
     * False while a WindowAnimationListener animation runs, so onTouch ignores every event until
     * the head has settled.
     */
    private boolean mTouchable = true;

    /**
     * Latched true when a drag passes the touch slop while the action view is open; ACTION_UP uses
     * it to reopen the view, and onFling ignores flings while it is set.
     */
    private boolean mWasActionWindowVisible = false;

    /**
     * Set only when a side animation ends; performClick and onConfigurationChanged read it to pick
     * the side for the head.
     */
    private boolean mIsOnRightSide = true;

    private Handler mHandler;

    private CallHeadWindowListener mCallHeadWindowListener;

    private PreferenceApp mPreferenceApp;

    /**
     * Last coordinates in each orientation, kept current by moveTo; remove saves them and
     * performClick returns to them when closing the action view.
     */
    private int mPortX, mPortY, mLandX, mLandY;

    public static final boolean LOG_ENABLED = false;

    public final int PIXELSIZE_BORDER;

    public final int PIXELSIZE_CALLHEAD;

    private float minTouchSlop;

    /**
     * Default used only until init replaces it with the platform's scaled maximum fling velocity.
     */
    private float mFlingVelocity = 500;

    /**
     * Size of the inset used by the edge helpers: a resting head hangs this far past the screen
     * edge, and an open head stays this far inside it.
     */
    public static final int VISIBLE_AREA_DP = 16;

    public static final int ANIM_DURATION = 300;

    /**
     * The cast throws ClassCastException unless the context implements CallHeadWindowListener.
     * PIXELSIZE_CALLHEAD is resolved before setContentView because createContentView and
     * createWindowParams both size things from it, and init runs last because it attaches the
     * touch listener to the window frame.
     */
    public CallHeadWindow(final Context context, WindowManager windowManager) {
        super(context, windowManager);
        mContext = context;
        mCallHeadWindowListener = (CallHeadWindowListener)mContext;
        PIXELSIZE_BORDER = dpToPx(mContext, 3);
        TypedValue typedValue = new TypedValue();
        // The theme attribute is resolved to a resource id, and that id is then read as a pixel
        // dimension.
        context.getTheme().resolveAttribute(R.attr.dim_cp_size, typedValue, true);
        PIXELSIZE_CALLHEAD = context.getResources().getDimensionPixelSize(
                typedValue.resourceId);
        setContentView(createContentView(), createWindowParams());
        mPreferenceApp = PreferenceApp.getInstance(mContext);
        init();
    }

    @Override
    public void add() {
        super.add();
        if (!mMoved) {
            // Width below height counts as portrait, and the same test picks the portrait or
            // landscape fields in moveTo and performClick.
            if (getScreenWidth() < getScreenHeight()) {
                int x = mPreferenceApp.getInt("portX", -1);
                int y = mPreferenceApp.getInt("portY", -1);
                if (x >= 0 && y >= 0) {
                    mPortX = x;
                    mPortY = y;
                    moveTo(x, y);
                } else {
                    moveToSide();
                }
            } else {
                int x = mPreferenceApp.getInt("landX", -1);
                int y = mPreferenceApp.getInt("landY", -1);
                if (x >= 0 && y >= 0) {
                    mLandX = x;
                    mLandY = y;
                    moveTo(x, y);
                } else {
                    moveToSide();
                }
            }
        }
    }

    @Override
    public void add(boolean withAnimation) {
        super.add(withAnimation);
        if (!mMoved) {
            if (getScreenWidth() < getScreenHeight()) {
                int x = mPreferenceApp.getInt("portX", -1);
                int y = mPreferenceApp.getInt("portY", -1);
                if (x >= 0 && y >= 0) {
                    mPortX = x;
                    mPortY = y;
                    moveTo(x, y);
                } else {
                    moveToSide();
                }
            } else {
                int x = mPreferenceApp.getInt("landX", -1);
                int y = mPreferenceApp.getInt("landY", -1);
                if (x >= 0 && y >= 0) {
                    mLandX = x;
                    mLandY = y;
                    moveTo(x, y);
                } else {
                    moveToSide();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mIsOnRightSide) {
            if (!mCallHeadWindowListener.isActionViewVisible()) {
                moveTo(getMaxWindowRight(), 0);
            } else {
                moveTo(getVisibleRightX(), 0);
            }
        } else {
            if (!mCallHeadWindowListener.isActionViewVisible()) {
                moveTo(getMaxWindowLeft(), 0);
            } else {
                if (getScreenHeight() < getScreenWidth()) {
                    moveTo(getVisibleLeftX(), 0);
                } else {
                    moveTo(getVisibleRightX(), 0);
                }
            }
        }
    }

    @Override
    public void moveTo(int x, int y) {
        super.moveTo(x, y);
        if (getScreenWidth() < getScreenHeight()) {
            mPortX = x;
            mPortY = y;
        } else {
            mLandX = x;
            mLandY = y;
        }
    }

    @Override
    public void remove() {
        super.remove();
        if (mPortX > 0) {
            mPreferenceApp.addPreference("portX", mPortX);
        }
        if (mPortY > 0) {
            mPreferenceApp.addPreference("portY", mPortY);
        }
        if (mLandX > 0) {
            mPreferenceApp.addPreference("landX", mLandX);
        }
        if (mLandY > 0) {
            mPreferenceApp.addPreference("landY", mLandY);
        }
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Loads the contact photo of the given call data into the head view.
     */
    public void setData(final ICallHeadFeatures data) {
        ContactPhotoManager.getInstance(mContext).loadPhoto(mChatHeadView, data.getPhotoId(),
                false, !data.isKnown());
    }

    /**
     * Animates horizontally to the nearer edge and records the side when the animation ends. With
     * a 1080 px wide screen and a 150 px head the split is (1080 - 150) / 2 = 465, so a head at x
     * 500 goes right.
     */
    public void moveToSide() {
        if (getX() > (getScreenWidth() - PIXELSIZE_CALLHEAD) / 2) {
            toX(getMaxWindowRight(), ANIM_DURATION, new DecelerateInterpolator(),
                    new WindowAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mIsOnRightSide = true;
                        }
                    });
        } else {
            toX(getMaxWindowLeft(), ANIM_DURATION, new DecelerateInterpolator(),
                    new WindowAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mIsOnRightSide = false;
                        }
                    });
        }
    }

    public boolean isIsOnRightSide() {
        // Compares x with half of this window's own width, not the screen's, so it does not share
        // the test used by moveToSide.
        return getX() > getWidth() / 2;
    }

    /**
     * Set by onScroll or by a move past the touch slop, and cleared on ACTION_DOWN; it suppresses
     * taps and lets ACTION_UP tell a drag from a tap.
     */
    private boolean mScrolled;

    private boolean isFlinged = false;

    /**
     * Once true, add no longer restores the saved position, so a head the user has dragged keeps
     * its place.
     */
    private boolean mMoved = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!mTouchable) {
            return false;
        }
        boolean ret = mGestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            // Returning true on ACTION_DOWN is what makes the later move and up events arrive.
            case MotionEvent.ACTION_DOWN:
                mInitialX = getX();
                mInitialY = getY();
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                // Start moving the widget
                mScrolled = false;
                isFlinged = false;
                return true;

            // Hides the close target. Dropping onto it removes all windows, and a head already
            // resting on an edge is left alone.
            case MotionEvent.ACTION_UP:
                mCallHeadWindowListener.showCloseView(false);
                Rect closeWindowRect = mCallHeadWindowListener.getCloseRect();
                boolean overlap = doesOverlap(closeWindowRect);
                if (overlap) {
                    mWasActionWindowVisible = false;
                    mCallHeadWindowListener.removeAllWindows();
                } else if (getX() == getMaxWindowLeft() || getX() == getMaxWindowRight()) {
                    // Already resting on a side, nothing to do
                } else {
                    // A drag that started with the action view open and was not flung calls
                    // performClick. The view was hidden during the drag, so this moves the head
                    // back to the open spot and shows the view again.
                    if (mScrolled && !isFlinged) {
                        if (mWasActionWindowVisible) {
                            mWasActionWindowVisible = false;
                            performClick();
                        }
                    }
                }
                return true;

            // Only y is clamped, to 0 through screenHeight - height. With a 1920 px screen and a
            // 150 px head, a finger pushing the head to y 1850 leaves it at 1770, while x may run
            // off either edge.
            case MotionEvent.ACTION_MOVE:
                mMoved = true;
                // Calculate the X and Y co-ordinates to view next to the widget.
                int xDiff = (int)(event.getRawX() - initialTouchX);
                int yDiff = (int)(event.getRawY() - initialTouchY);
                int x = (int)(mInitialX + xDiff);
                int y = (int)(mInitialY + yDiff);

                if (y > getScreenHeight() - getHeight()) {
                    y = getScreenHeight() - getHeight();
                }
                if (y < 0) {
                    y = 0;
                }
                // Crossing the touch slop on either axis counts as a drag: the close target
                // appears and an open action view is hidden, but its earlier state is latched
                // first so ACTION_UP can restore it.
                if (Math.abs(mInitialY - y) > minTouchSlop || Math.abs(mInitialX - x) > minTouchSlop) {
                    mScrolled = true;
                    if (!mWasActionWindowVisible) {
                        mWasActionWindowVisible = mCallHeadWindowListener.isActionViewVisible();
                    }
                    mCallHeadWindowListener.showCloseView(true);
                    if (mCallHeadWindowListener.isActionViewVisible()) {
                        mCallHeadWindowListener.showActionView(false);
                    }
                }
                moveTo(x, y);
                // The overlap is rechecked after every move so the listener can highlight the
                // close target. It is called with false while the head overlaps the target and
                // with true otherwise.
                Rect closeViewRect = mCallHeadWindowListener.getCloseRect();
                overlap = doesOverlap(closeViewRect);
                if (overlap) {
                    mCallHeadWindowListener.onCloseWindowOverlap(false);
                } else {
                    mCallHeadWindowListener.onCloseWindowOverlap(true);
                }
                return true;
        }
        return ret;
    }

    private GestureDetector mGestureDetector;

    /**
     * Must run after setContentView, because getWindowFrame supplies the view that receives the
     * touches. Touch slop and fling velocity come from ViewConfiguration so they scale with screen
     * density.
     */
    private void init() {
        mHandler = new Handler();
        View view = getWindowFrame();
        view.setOnTouchListener(this);
        mGestureDetector = new GestureDetector(mContext, mOnSimpleOnGestureListener);
        mTouchable = true;
        final ViewConfiguration vc = ViewConfiguration.get(mContext);
        minTouchSlop = vc.getScaledTouchSlop();
        mFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    private GestureDetector.SimpleOnGestureListener mOnSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            mScrolled = true;
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (isFlinged || mScrolled) {
                return true;
            }
            performClick();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mWasActionWindowVisible || e1 == null || e2 == null) {
                return false;
            }
            final float xChange = (e2.getRawX() - e1.getRawX());
            final float yChange = (e2.getRawY() - e1.getRawY());
            L.d(TAG, "x: " + xChange + ", y:" + yChange + ", xA: " + e1.getRawX()
                    + ", yA:" + e1.getRawY() + ", xB:" + e2.getRawX() + ", yB:" + e2.getRawY());
            // A fling counts only if either speed reaches 10% of the platform maximum; with a
            // maximum of 8000 px/s that is 800 px/s. Slower flings return false and the head stays
            // where the drag left it.
            if (Math.abs(velocityX) >= (mFlingVelocity * 0.1)
                    || Math.abs(velocityY) >= (mFlingVelocity * 0.1)) {
                isFlinged = true;
                final StraightLine line = new StraightLine(e1.getRawX(), e1.getRawY(),
                        e2.getRawX(), e2.getRawY());
                final int maxRight = getMaxWindowRight();
                final int maxLeft = getMaxWindowLeft();
                final int maxBottom = getVisibleBottom();
                String way;
                int x = 0;
                int y = 0;
                // Mostly vertical flings project onto the top or bottom edge first; mostly
                // horizontal ones project onto the left or right edge first. If the crossing point
                // falls outside that edge, the code tries the other axis, and moveToSide is the
                // last fallback.
                if (Math.abs(yChange) > Math.abs(xChange)) {
                    if (yChange > 0) {
                        way = "down";
                        // Extends the fling to the bottom of the screen and reads x there. If x is
                        // inside the width, the head lands at the lowest visible y on whichever
                        // half x falls in.
                        y = getScreenHeight();
                        x = (int)line.getX(y);
                        if (x > 0 && x <= getScreenWidth()) {
                            Log.d(TAG, "Fling up, normal, x:" + x + ", y: " + y);
                            y = maxBottom;
                            if (x > getScreenWidth() / 2) {
                                x = maxRight;
                            } else {
                                x = maxLeft;
                            }
                            final boolean landsRight = x == maxRight;
                            moveTo(x, y, ANIM_DURATION, new DecelerateInterpolator(),
                                    new WindowAnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            // The final side follows the side the head lands
                                            // on.
                                            if (landsRight) {
                                                mIsOnRightSide = true;
                                            } else {
                                                mIsOnRightSide = false;
                                            }
                                        }
                                    });
                            return true;
                        }
                    } else {
                        way = "up";
                        // Same as the downward case, but projected to the top edge with y 0 kept
                        // as the landing height.
                        y = 0;
                        x = (int)line.getX(y);
                        if (x > 0 && x <= getScreenWidth()) {
                            Log.d(TAG, "Fling up, normal, x:" + x + ", y: " + y);
                            if (x > getScreenWidth() / 2) {
                                x = maxRight;
                            } else {
                                x = maxLeft;
                            }
                            final boolean landsRight = x == maxRight;
                            moveTo(x, y, ANIM_DURATION, new DecelerateInterpolator(),
                                    new WindowAnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            if (landsRight) {
                                                mIsOnRightSide = true;
                                            } else {
                                                mIsOnRightSide = false;
                                            }
                                        }
                                    });
                            return true;
                        }
                    }
                    // A vertical fling whose line misses the top or bottom edge lands on the side
                    // it moved toward, at the line's y capped to the lowest visible position.
                    if (xChange > 0) {
                        x = getScreenWidth();
                        y = (int)line.getY(x);
                        if (y > 0 && y <= getScreenHeight()) {
                            Log.d(TAG, "Fling " + way + ", right, x:" + x + ", y: " + y);
                            x = maxRight;
                            if (y > maxBottom) {
                                y = maxBottom;
                            }
                            moveTo(x, y, ANIM_DURATION, new DecelerateInterpolator(),
                                    new WindowAnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            if (xChange > 0) {
                                                mIsOnRightSide = true;
                                            } else {
                                                mIsOnRightSide = false;
                                            }
                                        }
                                    });
                        } else {
                            moveToSide();
                        }
                    } else {
                        x = 0;
                        y = (int)line.getY(x);
                        if (y > 0 && y <= getScreenHeight()) {
                            Log.d(TAG, "Fling ," + way + " left, x:" + x + ", y: " + y);
                            x = maxLeft;
                            if (y > maxBottom) {
                                y = maxBottom;
                            }
                            moveTo(x, y, ANIM_DURATION, new DecelerateInterpolator(),
                                    new WindowAnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            if (xChange > 0) {
                                                mIsOnRightSide = true;
                                            } else {
                                                mIsOnRightSide = false;
                                            }
                                        }
                                    });
                        } else {
                            moveToSide();
                        }
                    }
                } else {
                    // For a flick from (500, 1000) to (700, 1100), xChange 200 exceeds yChange
                    // 100. Reading getY as the line's height at x, the line reaches x 1080 at y =
                    // 1000 + 0.5 × 580 = 1290, which is inside the screen, so the head lands at
                    // maxRight with y capped by maxBottom.
                    if (xChange > 0) {
                        way = "right";
                        x = getScreenWidth();
                        y = (int)line.getY(x);
                        if (y > 0 && y <= getScreenHeight()) {
                            Log.d(TAG, "Fling right, normal, x:" + x + ", y: " + y);
                            x = maxRight;
                            if (y > maxBottom) {
                                y = maxBottom;
                            }
                            moveTo(x, y, ANIM_DURATION, new DecelerateInterpolator(),
                                    new WindowAnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            if (xChange > 0) {
                                                mIsOnRightSide = true;
                                            } else {
                                                mIsOnRightSide = false;
                                            }
                                        }
                                    });
                            return true;
                        }
                    } else {
                        way = "left";
                        x = 0;
                        y = (int)line.getY(x);
                        if (y > 0 && y <= getScreenHeight()) {
                            Log.d(TAG, "Fling left, normal, x:" + x + ", y: " + y);
                            x = maxLeft;
                            if (y > maxBottom) {
                                y = maxBottom;
                            }
                            moveTo(x, y, ANIM_DURATION, new DecelerateInterpolator(),
                                    new WindowAnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            if (xChange > 0) {
                                                mIsOnRightSide = true;
                                            } else {
                                                mIsOnRightSide = false;
                                            }
                                        }
                                    });
                            return true;
                        }
                    }
                    // A horizontal fling whose line misses its side falls through to the top or
                    // bottom edge, choosing the half by x; if that also misses, the head snaps to
                    // the nearer side.
                    if (yChange > 0) {
                        y = getScreenHeight();
                        x = (int)line.getX(y);
                        if (x > 0 && x <= getScreenWidth()) {
                            Log.d(TAG, "Fling " + way + ", right, x:" + x + ", y: " + y);
                            y = maxBottom;
                            if (x > getScreenWidth() / 2) {
                                x = maxRight;
                            } else {
                                x = maxLeft;
                            }
                            final boolean landsRight = x == maxRight;
                            moveTo(x, y, ANIM_DURATION, new DecelerateInterpolator(),
                                    new WindowAnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            if (landsRight) {
                                                mIsOnRightSide = true;
                                            } else {
                                                mIsOnRightSide = false;
                                            }
                                        }
                                    });
                        } else {
                            moveToSide();
                        }
                    } else {
                        y = 0;
                        x = (int)line.getX(y);
                        if (x > 0 && x <= getScreenWidth()) {
                            Log.d(TAG, "Fling " + way + ", left, x:" + x + ", y: " + y);
                            if (x > getScreenWidth() / 2) {
                                x = maxRight;
                            } else {
                                x = maxLeft;
                            }
                            final boolean landsRight = x == maxRight;
                            moveTo(x, y, ANIM_DURATION, new DecelerateInterpolator(),
                                    new WindowAnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            if (landsRight) {
                                                mIsOnRightSide = true;
                                            } else {
                                                mIsOnRightSide = false;
                                            }
                                        }
                                    });
                        } else {
                            moveToSide();
                        }
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Every animated move passes one of these so touches are blocked for its duration. Subclasses
     * must call super.onAnimationEnd, or the head stays untouchable.
     */
    class WindowAnimationListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationStart(Animator animation) {
            mTouchable = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mTouchable = true;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mTouchable = true;
        }
    }

    private View createContentView() {
        // Action view size is 90% of the width and 60% of the height, capped at the width minus
        // half the head. At 1080x1920 with a 150 px head: 1152 is capped to 1080 - 75 = 1005.
        mActionViewWidth = (int)(getScreenWidth() * 0.9);
        mActionViewHeight = (int)(getScreenHeight() * 0.6);
        if (mActionViewHeight > getScreenWidth() - PIXELSIZE_CALLHEAD / 2) {
            mActionViewHeight = getScreenWidth() - PIXELSIZE_CALLHEAD / 2;
        }
        mChatHeadView = new CircleImageView(mContext);
        mChatHeadView.setBorderWidth(PIXELSIZE_BORDER);
        mChatHeadView.setBorderColor(Color.parseColor("#88FFFFFF"));
        mChatHeadView.setImageResource(R.drawable.dapp_contact_known_big_dk);
        return mChatHeadView;
    }

    private WindowManager.LayoutParams createWindowParams() {
        // A phone-type overlay sized to the head. FLAG_NOT_FOCUSABLE keeps key focus with other
        // windows, and FLAG_LAYOUT_NO_LIMITS lets x go negative for the left resting edge.
        mChatHeadParams = new WindowManager.LayoutParams(PIXELSIZE_CALLHEAD, PIXELSIZE_CALLHEAD,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, PixelFormat.TRANSLUCENT);
        // Top-left gravity makes x and y plain offsets from the screen's top-left corner, which
        // all the edge helpers assume.
        mChatHeadParams.gravity = Gravity.TOP | Gravity.LEFT;
        mChatHeadParams.x = getMaxWindowRight();
        mChatHeadParams.y = 0;
        mChatHeadParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        return mChatHeadParams;
    }

    private int getMaxWindowRight() {
        // Right resting position, with the head pushed past the edge by the inset. If 16 dp is 48
        // px, a 1080 px screen and a 150 px head give 1080 - 150 + 48 = 978.
        return getScreenWidth() - PIXELSIZE_CALLHEAD + dpToPx(mContext, VISIBLE_AREA_DP);
    }

    private int getMaxWindowLeft() {
        // Left resting position, negative so the head hangs the inset past the left edge; with the
        // same numbers that is -48.
        return -dpToPx(mContext, VISIBLE_AREA_DP);
    }

    private int getVisibleRightX() {
        // Open position on the right, kept the inset inside the edge: 1080 - 150 - 48 = 882 with
        // the numbers above.
        return getScreenWidth() - PIXELSIZE_CALLHEAD - dpToPx(mContext, VISIBLE_AREA_DP);
    }

    private int getVisibleLeftX() {
        return dpToPx(mContext, VISIBLE_AREA_DP);
    }

    private int getVisibleBottom() {
        // Lowest y that keeps the whole head on screen, the same bound onTouch uses while
        // dragging.
        return getScreenHeight() - getHeight();
    }

    /**
     * Toggles the action view and is ignored while the window is animating. Opening moves the head
     * to the top at the open position and shows the view when the move ends. Closing hides the
     * view at once and returns the head to the position last recorded for this orientation.
     */
    public void performClick() {
        if (isAnimating()) {
            return;
        }
        int x = 0;
        int y = 0;
        if (!mCallHeadWindowListener.isActionViewVisible()) {
            // In portrait the head always opens on the right; in landscape it opens on the side it
            // rests on.
            if (getScreenHeight() > getScreenWidth()) {
                x = getVisibleRightX();
            } else {
                if (mIsOnRightSide) {
                    x = getVisibleRightX();
                } else {
                    x = getVisibleLeftX();
                }
            }
            y = 0;
        } else {
            if (getScreenWidth() < getScreenHeight()) {
                x = mPortX;
                y = mPortY;
            } else {
                x = mLandX;
                y = mLandY;
            }
        }
        boolean actionVisible = false;
        if (mCallHeadWindowListener != null) {
            if (mCallHeadWindowListener.isActionViewVisible()) {
                actionVisible = true;
                mCallHeadWindowListener.showActionView(false);
            } else {
                actionVisible = false;
            }
        }
        // Captures whether this call is closing the view, so the end callback shows the action
        // view only when opening.
        final boolean visible = actionVisible;
        moveTo(x, y, ANIM_DURATION, new DecelerateInterpolator(),
                new WindowAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (!visible) {
                            mCallHeadWindowListener.showActionView(true);
                        }
                    }
                });
    }

    /**
     * The host implements this to own the close target and the action view; the head only asks
     * about their state and tells them what to do.
     */
    public interface CallHeadWindowListener {
        public void onCloseWindowOverlap(boolean flag);

        public void showCloseView(boolean animate);

        public void showActionView(boolean animate);

        public boolean isActionViewVisible();

        public Rect getCloseRect();

        public void removeAllWindows();
    }

    /**
     * The head counts as over the close target if the rectangle contains any of five points: the
     * left, top, right and bottom midpoints, or the center. For a head at (100, 200, 250, 350)
     * these are (100, 275), (175, 200), (250, 275), (175, 350) and (175, 275). Rect.contains
     * excludes the right and bottom edges.
     */
    private boolean doesOverlap(Rect closeViewRect) {

        Rect thisViewRect = getRect();
        boolean inMiddle = closeViewRect.contains(thisViewRect.left,
                thisViewRect.top + (thisViewRect.height() / 2));
        boolean topMiddle = closeViewRect.contains(thisViewRect.left + thisViewRect.width() / 2,
                thisViewRect.top);
        boolean rightMiddle = closeViewRect.contains(thisViewRect.right,
                thisViewRect.top + (thisViewRect.height() / 2));
        boolean bottomMiddle = closeViewRect.contains(
                thisViewRect.left + (thisViewRect.width() / 2), thisViewRect.bottom);
        // The center's y uses the width; this gives the true center only because the window is
        // square.
        boolean centers = closeViewRect.contains(thisViewRect.left + thisViewRect.width() / 2,
                thisViewRect.top + thisViewRect.width() / 2);
        return inMiddle || topMiddle || rightMiddle || bottomMiddle || centers;
    }

}
