/*
 * Implements a list-row container that slides its content sideways on horizontal swipes and can
 * swap the content for a row of menu buttons on long press. Touches pass through
 * onInterceptTouchEvent and onTouchEvent into one GestureDetector, whose listener clamps scrolling
 * to a side offset, records the snapped side, and feeds finger travel into mEventX. dispatchDraw
 * paints a growing overlay over the revealed side view from mEventX and, once it is full, sets the
 * call or message flag that ACTION_UP turns into a SwipeListener call. Long press asks the menu
 * callbacks for items, builds a back view of buttons with an overflow popup, and animates the
 * content away; showFrontView reverses it.
 */
package com.sytedor.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.utils.DexMenuItem;
import com.sytedor.dialer.utils.DexMenus;

import java.util.ArrayList;

/**
 * Children are positioned by hand: the left and right side views sit just outside the content's
 * horizontal bounds, so the view's own scrollX reveals them without moving any child.
 */
public class SwipeItem extends ViewGroup {
    public static final boolean SHOW_ICON_IN_OVERFLOW = true;
    /**
     * Fraction of the measured width used as the swipe limit, so a 1080 px row stops at 216 px
     * either way.
     */
    private static final float SWIPE_STOP_POSITION = 0.2f;
    /**
     * Static and mutable, so changing it switches the menu animation for every instance, not one
     * row.
     */
    public static int DEFAULT_ANIMATION = AnimationType.FADE_OUT;
    /**
     * Returning true marks the popup click as handled once the item has run its own action.
     */
    private static final CustomPopUpMenu.OnMenuItemClickListener POPUPMENUCLICK = new CustomPopUpMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(DexMenuItem item) {
            item.onClick();
            return true;
        }
    };
    /**
     * Depends on getMenuItem storing the DexMenuItem as the button's tag; any other tag type fails
     * the cast.
     */
    private static final View.OnClickListener MENUCLICK = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ((DexMenuItem) (v.getTag())).onClick();
        }
    };
    public View mMainContent;
    public View mBackView;
    public View mExtraView;
    public View mLeftView;
    public View mRightView;
    /* runtime variables used for swiping */
    private int SIDEVIEW_OFFSET = 0;
    private boolean mXScrolled = false;
    private int mHeight = 0;
    private int mMainContentId;
    private Scroller mScroller;
    private LayoutInflater mLayoutInflater;
    private int mContactPhotoSizeId;
    private int mSelectableBgId;
    private int mMenuBg;
    private int mMoreIconId;
    private GestureDetector mGestureDetector;
    private boolean isLeftSnaped = false;
    private boolean isRightSnaped = false;
    private float mDownX = 0;
    /**
     * Finger travel since the row snapped, in pixels; dispatchDraw sizes the overlay from it and
     * it is zeroed on release, cancel or when the row leaves the snapped position.
     */
    private float mEventX = 0;
    Path mPath = new Path();
    private Paint mOverlayPaint;
    private boolean isCallAction = false;
    private boolean isMessageAction = false;
    private boolean mInflated;
    private boolean mSwiping;
    private boolean isAnimating = false;
    /* end of runtime variables */
    private MenuStateListener mMenuListener;
    private SwipeListener mSwipeListener;
    /**
     * -1 means not loaded yet; onTouchEvent fills it with the system touch slop on its first
     * event.
     */
    private int mSwipeSlop = -1;
    private CustomPopUpMenu mPopUpMenu;
    /**
     * Starts true so a fresh row lets touches through to its children; a long press sets it false
     * so onInterceptTouchEvent claims the following events.
     */
    private boolean isSingleClicked = true;
    private boolean isLongPressed = false;
    private boolean isMenuOpen = false;
    private boolean isSwipeEnabled = false;
    private boolean isLongClickEnabled = false;
    private int mDefaultItemWidth = 90;
    private OnOverScrollListener mOnOverScrollListener;
    /**
     * Button slots across the screen, written by showBackView and read back by
     * getOverFlowMenuButton to know where overflow starts.
     */
    int mNoofVisibleItems = 0;
    private boolean mStopLeftScrolling = false;
    private boolean mStopRightScrolling = false;
    private int mLeftDrawableId;
    private int mRightDrawableId;
    private int mScreenWidth;
    DexMenuItem.CustomMenuCallbacks mCustomMenuCallbacks;
    ArrayList<DexMenuItem> mRemainingMenuItems;
    /**
     * Shared by both touch entry points, so every flag it sets is seen by onInterceptTouchEvent,
     * onTouchEvent and dispatchDraw alike.
     */
    GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            isCallAction = false;
            isMessageAction = false;
            mXScrolled = false;
            isAnimating = false;
            mDownX = e.getX();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1,
                                MotionEvent e2, float distanceX, float distanceY) {
            /*take over only when swiping is enabled and the menu is not shown*/
            if (!isSwipeEnabled || isMenuOpen) return true;
            // While mSwipeSlop is still -1 any movement passes this test; after loading, a single
            // step must exceed the slop to start a swipe.
            if (!mSwiping) {
                // Detect swiping gesture
                if (Math.abs(distanceX) > mSwipeSlop) {
                    mSwiping = true;
                    requestDisallowInterceptTouchEvent(true);
                }
            }
            if (mSwiping) {
                // mXScrolled is only set at the end of this method, so the first horizontal step
                // just arms scrolling and the row starts moving on the next event.
                if (mXScrolled) {
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        // x scrolling has started -- freeze y position
                        if (Math.abs(getScrollX()) <= SIDEVIEW_OFFSET) {
                            // distanceX is the previous position minus the current one, so it is
                            // positive when the finger moves left and scrolling by it shows the
                            // right side view.
                            float deltaX = distanceX;
                            if (distanceX < 0) {
                                // Clamps so the scroll never passes the offset: with scrollX -200,
                                // offset 216 and distanceX -30, the sum -230 is too far, so deltaX
                                // becomes -16 and scrollX lands on -216.
                                if (getScrollX() + distanceX < -SIDEVIEW_OFFSET) {
                                    deltaX = -SIDEVIEW_OFFSET - getScrollX();
                                }
                            } else {
                                if (getScrollX() + distanceX > SIDEVIEW_OFFSET) {
                                    deltaX = SIDEVIEW_OFFSET - getScrollX();
                                }
                            }
                            scrollBy((int) deltaX, 0);
                            // Reaching the offset in either direction snaps that side; further
                            // steps the same way clamp to zero, so the row stays put while the
                            // finger keeps moving.
                            if (Math.abs(getScrollX()) >= SIDEVIEW_OFFSET) {
                                if (getScrollX() < 0) {
                                    isLeftSnaped = true;
                                } else {
                                    isRightSnaped = true;
                                }
                            } else {
                                // Backing off the limit discards the overlay progress and any
                                // armed action, and invalidate redraws without the overlay.
                                mEventX = 0;
                                isLeftSnaped = false;
                                isRightSnaped = false;
                                isCallAction = false;
                                isMessageAction = false;
                                invalidate();
                            }
                        }
                    }
                }
            }

            // While snapped the movement no longer scrolls the row; it is handed to the
            // over-scroll listener, which grows mEventX for the overlay.
            if (isLeftSnaped || isRightSnaped) {
                mOnOverScrollListener.onOverScroll(distanceX);
            }
            if (!mXScrolled) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    /*x scrolling has started -- freeze Y position*/
                    mXScrolled = true;
                    requestDisallowInterceptTouchEvent(true);
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            isSingleClicked = true;
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            isSingleClicked = true;
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Ignored while the menu is open, so a second long press cannot stack another back
            // view on top.
            if (!isLongClickEnabled || isMenuOpen) return;
            isLongPressed = true;
            isSingleClicked = false;
            showCustomContextMenu();
        }
    };
    /**
     * Caps both the menu show/hide animations and every smoothScrollTo.
     */
    private static final int MAX_SETTLE_DURATION = 400; // ms

    public SwipeItem(Context context) {
        super(context);
        init(null);
    }


    public SwipeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SwipeItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Runs from each constructor; the order matters because SIDEVIEW_OFFSET needs
     * mContactPhotoSizeId resolved first, and menu sizing needs the screen width before any menu
     * is built.
     */
    private void init(AttributeSet attrs) {
        Resources.Theme theme = getContext().getTheme();
        TypedValue typedValue = new TypedValue();
        // Each attribute is resolved through the current theme to a resource id; one TypedValue is
        // reused, so each id must be copied out before the next resolve overwrites it.
        theme.resolveAttribute(R.attr.sbg, typedValue, true);
        mSelectableBgId = typedValue.resourceId;
        theme.resolveAttribute(R.attr.dim_cp_size, typedValue, true);
        mContactPhotoSizeId = typedValue.resourceId;
        theme.resolveAttribute(R.attr.bg_list_menu, typedValue, true);
        mMenuBg = typedValue.resourceId;
        theme.resolveAttribute(R.attr.ic_overflow_on_ascent, typedValue, true);
        mMoreIconId = typedValue.resourceId;
        mGestureDetector = new GestureDetector(getContext(), mSimpleOnGestureListener);
        mLayoutInflater = LayoutInflater.from(getContext());
        final DecelerateInterpolator mDecelerateInterpolator = new DecelerateInterpolator();
        mScroller = new Scroller(getContext(), mDecelerateInterpolator);
        prepareContextMenuLayout();
        // Only a starting value: onMeasure replaces it with 20% of the measured width on every
        // pass.
        SIDEVIEW_OFFSET = (int) getResources().getDimension(mContactPhotoSizeId);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SwipeItem);
            // The side views are detached from their inflated parent because a view can be added
            // to only one parent; addView would throw otherwise.
            View sideView = mLayoutInflater.inflate(R.layout.side_view, null, false);
            mLeftView = sideView.findViewById(R.id.left);
            mRightView = sideView.findViewById(R.id.right);
            ((ViewGroup) sideView).removeView(mLeftView);
            ((ViewGroup) sideView).removeView(mRightView);
            addView(mLeftView);
            addView(mRightView);
            // Reads the styleable attribute at index 2 as a resource id; 0 means it was not set,
            // and inflation stops with an exception.
            mMainContentId = typedArray.getResourceId(2, 0);
            typedArray.recycle();
            if (mMainContentId == 0)
                throw new RuntimeException("Main content is not defined");
            mInflated = true;
        } else {
            mInflated = false;
        }
        // Must run before any menu is shown, since showBackView divides the screen width by the
        // width set here.
        setDefaultItemWidth();
        mGestureDetector = new GestureDetector(getContext(), mSimpleOnGestureListener);
        mOverlayPaint = new Paint();
        mOverlayPaint.setAntiAlias(true);
        mOverlayPaint.setDither(true);
        mOverlayPaint.setStyle(Paint.Style.FILL);
        mOverlayPaint.setColor(getResources().getColor(mMenuBg));
        // Left snap subtracts the negative rightward distance so mEventX grows as the finger moves
        // right; right snap adds the absolute distance, so travel in either direction grows it.
        mOnOverScrollListener = new OnOverScrollListener() {
            @Override
            public void onOverScroll(float distanceX) {
                if (isLeftSnaped) {
                    mEventX = mEventX - distanceX;
                } else if (isRightSnaped) {
                    mEventX = mEventX + Math.abs(distanceX);
                }
                invalidate();
            }
        };
        mScroller = new Scroller(getContext(), new DecelerateInterpolator());
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /*Measure Main view*/
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The measured height comes from the content alone (plus the extra view when present), and
        // the side views are then forced to that height.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (mMainContent != null) {
            ViewGroup.LayoutParams lp = mMainContent.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                mMainContent.setLayoutParams(lp);
            }
            int lpheight = lp.height;
            if (lpheight < 0) { //wrap content
                // A wrap-content row is limited to the height the parent offers when it gives one;
                // with no height it is measured like any other child.
                if (height > 0) {
                    mMainContent.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                } else {
                    measureChild(mMainContent, widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                mMainContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
            }
            // mHeight is recomputed from scratch on each pass, so the extra-view addition below
            // does not pile up across measures.
            mHeight = mMainContent.getMeasuredHeight();
            /*Measure Left Button view*/
            if (mLeftView != null) {
                ViewGroup.LayoutParams lp1 = mLeftView.getLayoutParams();
                if (lp1 == null) {
                    lp1 = new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    mLeftView.setLayoutParams(lp1);
                }
                int lpheight1 = lp1.height;
                if (lpheight1 < 0) { //wrap content
                    if (height > 0) {
                        // Side buttons always get exactly the content's height so their overlay
                        // rectangles line up with the row.
                        mLeftView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mMainContent.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    } else {
                        measureChild(mLeftView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(mMainContent.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    }
                    // Second try when the first pass gives no height, using the layout width as an
                    // exact size.
                    if (mLeftView.getMeasuredHeight() == 0) {
                        mLeftView.measure(MeasureSpec.makeMeasureSpec(lp1.width, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(mMainContent.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    }
                } else {
                    mLeftView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(mMainContent.getMeasuredHeight(), MeasureSpec.EXACTLY));
                }
            }
            /*Measure Back view*/
            if (mBackView != null) {
                ViewGroup.LayoutParams lp4 = mBackView.getLayoutParams();
                if (lp4 == null) {
                    lp4 = new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    mBackView.setLayoutParams(lp);
                }
                int lpHeight4 = lp4.height;
                if (lpHeight4 < 0) { //wrap content
                    if (height > 0) {
                        mBackView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                    } else {
                        measureChild(mBackView, widthMeasureSpec, heightMeasureSpec);
                    }
                    if (mBackView.getMeasuredHeight() == 0) {
                        mBackView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mBackView.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    }
                } else {
                    mBackView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(lpHeight4, MeasureSpec.EXACTLY));
                }
            }
            /*Measure Right button view*/
            if (mRightView != null) {
                ViewGroup.LayoutParams lp2 = mRightView.getLayoutParams();
                if (lp2 == null) {
                    lp2 = new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    mRightView.setLayoutParams(lp2);
                }
                int lpheight2 = lp2.height;
                if (lpheight2 < 0) { //wrap content
                    if (height > 0) {
                        mRightView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mMainContent.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    } else {
                        measureChild(mRightView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(mMainContent.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    }
                    if (mRightView.getMeasuredHeight() == 0) {
                        mRightView.measure(MeasureSpec.makeMeasureSpec(lp2.width, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(mMainContent.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    }
                } else {
                    mRightView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(mMainContent.getMeasuredHeight(), MeasureSpec.EXACTLY));
                }
            }
            /*Measure Extra view*/
            if (mExtraView != null) {
                ViewGroup.LayoutParams lp3 = mExtraView.getLayoutParams();
                if (lp3 == null) {
                    lp3 = new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    mExtraView.setLayoutParams(lp3);
                }
                int lpheight3 = lp3.height;
                if (lpheight3 < 0) {//wrap content
                    if (height > 0) {
                        mExtraView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mMainContent.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    } else {
                        measureChild(mExtraView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(mMainContent.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    }
                    if (mExtraView.getMeasuredHeight() == 0) {
                        mExtraView.measure(MeasureSpec.makeMeasureSpec(lp3.width, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(mMainContent.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    }
                } else {
                    mExtraView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(lpheight3, MeasureSpec.EXACTLY));
                }
                mHeight += mMainContent.getMeasuredHeight();
            }
        }
        setMeasuredDimension(width, mHeight);
        // Recomputed here because the offset depends on the final width; onLayout and the swipe
        // clamp both read it.
        SIDEVIEW_OFFSET = (int) (getMeasuredWidth() * SWIPE_STOP_POSITION);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mMainContent != null) {
            // Content fills the row at x 0, so scrolling by -SIDEVIEW_OFFSET brings the left view,
            // laid out at negative x, into sight.
            mMainContent.layout(0, 0, getMeasuredWidth(), mMainContent.getMeasuredHeight());
            if (mBackView != null)
                mBackView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
            // With a 1080 px row the left view spans -216..0 and the right view 1080..1296, each
            // exactly one offset wide.
            mLeftView.layout(-SIDEVIEW_OFFSET, 0, 0, (mLeftView.getMeasuredHeight()));
            mRightView.layout(mMainContent.getMeasuredWidth(),
                    0, mMainContent.getMeasuredWidth() + SIDEVIEW_OFFSET,
                    (mRightView.getMeasuredHeight()));
            // The extra view is laid out, 10 dp below the content, only after a long press.
            if (mExtraView != null && isLongPressed) {
                mExtraView.layout(0, mMainContent.getMeasuredHeight() + convertDpToPixel(10f), getMeasuredWidth(), mMainContent.getMeasuredHeight() + mExtraView.getMeasuredHeight() + convertDpToPixel(10f));
            }
        }
    }

    /*Stores the screen width used to fit the menu items*/
    private void prepareContextMenuLayout() {
        // Uses the full display width, not this view's width, so the button count assumes a
        // screen-wide row.
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
    }

    /*Setting up the width of the menu items depending on the dpi*/
    private void setDefaultItemWidth() {
        // Picks a dp width per density bucket and converts it; at 320 dpi 65 dp becomes 130 px,
        // and any bucket not listed, including higher ones, also uses 65 dp.
        switch (getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                mDefaultItemWidth = convertDpToPixel(55f);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                mDefaultItemWidth = convertDpToPixel(65f);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                mDefaultItemWidth = convertDpToPixel(40f);
                break;
            case DisplayMetrics.DENSITY_LOW:
                mDefaultItemWidth = convertDpToPixel(35f);
                break;
            default:
                mDefaultItemWidth = convertDpToPixel(65f);
        }
    }

    public boolean isLongClickEnabled() {
        return isLongClickEnabled;
    }

    public void setLongClickEnabled(boolean enabled) {
        this.isLongClickEnabled = enabled;
    }


    public boolean isSwipeActionEnabled() {
        return isSwipeEnabled;
    }


    public void setSwipeActionEnabled(boolean enabled) {
        this.isSwipeEnabled = enabled;
    }

    /**
     * Menu State listener interface for notifying the
     * menu states
     */
    public interface MenuStateListener {
        public void onMenuShown(SwipeItem menu);

        public void onMenuHidden(SwipeItem menu);
    }

    public interface SwipeListener {
        public void onCallAction(SwipeItem view);

        public void onMessageAction(SwipeItem view);
    }

    public interface OnOverScrollListener {
        public void onOverScroll(float distanceX);
    }

    /**
     * setting the listener for knowing the status of the
     * menu
     */
    public void setMenuStateListener(MenuStateListener listener) {
        this.mMenuListener = listener;
    }

    /**
     * Update the Content view
     */
    public void setView(View view) {
        // A null view leaves the current children in place but still requests a layout.
        if (view != null) {
            removeAllViews();
            mMainContent = view;
            // A fresh pair of side views is inflated each time because removeAllViews dropped the
            // old ones; the fields are set directly, so child order does not matter here.
            View v = mLayoutInflater.inflate(R.layout.side_view, null, false);
            mLeftView = v.findViewById(R.id.left);
            mRightView = v.findViewById(R.id.right);
            ((ViewGroup) v).removeView(mLeftView);
            ((ViewGroup) v).removeView(mRightView);
            addView(mLeftView);
            addView(mMainContent);
            addView(mRightView);
        }
        requestLayout();
    }

    public void setCustomContextMenu(DexMenuItem.CustomMenuCallbacks menuCallbacks) {
        this.mCustomMenuCallbacks = menuCallbacks;
    }

    public void showCustomContextMenu() {
        if (mCustomMenuCallbacks != null) {
            // Stops the parent from taking the gesture over while the menu opens.
            getParent().requestDisallowInterceptTouchEvent(true);
            DexMenus menu = new DexMenus();/*filled by the callbacks*/
            // The callbacks fill the empty menu; if they add nothing, the back view still opens
            // with no buttons.
            mCustomMenuCallbacks.onCreateDexMenus(menu, SwipeItem.this);
            showBackView(menu);
            // Short 50 ms haptic pulse to confirm the long press.
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(50);
        }
    }


    private void showBackView(DexMenus menu) {
        mBackView = new LinearLayout(getContext());
        mBackView.setBackgroundColor(getResources().getColor(
                mMenuBg));
        addView(mBackView);
        LinearLayout layout = (LinearLayout) mBackView;
        LayoutParams LLParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(LLParams);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Integer division: a 1080 px screen with 130 px items gives 8 slots.
        mNoofVisibleItems = mScreenWidth / mDefaultItemWidth;
        DexMenuItem customMenuItem;
        // With 8 slots, 8 items all fit; with 10 items the first 7 are shown and the last slot
        // becomes the More button holding items 7 to 9.
        if (menu.size() <= mNoofVisibleItems) {
            for (int i = 0; i < menu.size(); i++) {
                customMenuItem = menu.get(i);
                layout.addView(getMenuItem(customMenuItem));
            }
        } else {
            for (int i = 0; i < mNoofVisibleItems - 1; i++) {
                customMenuItem = menu.get(i);
                layout.addView(getMenuItem(customMenuItem));
            }
            layout.addView(getOverFlowMenuButton(menu));
        }
        showMenuView();
    }

    public boolean isOverFlowButtonShown(int size) {
        // Repeats showBackView's slot count so callers can ask ahead whether a menu of a given
        // size will overflow.
        int visibleItems = mScreenWidth / mDefaultItemWidth;
        return size > visibleItems;
    }

    private void showMenuView() {
        ViewPropertyAnimator hideViewPropertyAnimator;
        // Any value that is not a known animation falls back to fading.
        switch (DEFAULT_ANIMATION) {
            case AnimationType.FADE_OUT:
                hideViewPropertyAnimator = mMainContent.animate().alpha(0);
                break;
            case AnimationType.SCROLL_RIGHT:
                // SCROLL_RIGHT moves the content to x = -width, off the left edge, and SCROLL_LEFT
                // moves it off the right edge.
                hideViewPropertyAnimator = mMainContent.animate().x(-this.getWidth());
                break;
            case AnimationType.SCROLL_LEFT:
                hideViewPropertyAnimator = mMainContent.animate().x(this.getWidth());
                break;
            default:
                hideViewPropertyAnimator = mMainContent.animate().alpha(0);
        }
        // The back view is already added before this starts; it is made visible and the content
        // set to GONE only when the animation ends.
        hideViewPropertyAnimator.setDuration(MAX_SETTLE_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mBackView.setVisibility(View.VISIBLE);
                mMainContent.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Guarded by isMenuOpen so the listener hears onMenuShown once per opening even if
                // the animation restarts.
                if (!isMenuOpen) {
                    if (mMenuListener != null)
                        mMenuListener.onMenuShown(SwipeItem.this);
                    isMenuOpen = true;
                }
            }
        }).start();
    }

    public void showFrontView() {
        ViewPropertyAnimator showViewPropertyAnimator;
        switch (DEFAULT_ANIMATION) {
            case AnimationType.FADE_OUT:
                showViewPropertyAnimator = mMainContent.animate().alpha(1);
                break;
            case AnimationType.SCROLL_LEFT:
                showViewPropertyAnimator = mMainContent.animate().x(0);
                break;
            case AnimationType.SCROLL_RIGHT:
                showViewPropertyAnimator = mMainContent.animate().x(0);
                break;
            default:
                showViewPropertyAnimator = mMainContent.animate().alpha(1);
        }
        showViewPropertyAnimator.setDuration(MAX_SETTLE_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The back view is dropped as soon as the reverse animation starts, so its buttons
                // stop taking touches while the content returns.
                removeView(mBackView);
                mMainContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mMenuListener != null)
                    mMenuListener.onMenuHidden(SwipeItem.this);
                // Cleared only when the animation ends, so long presses stay blocked until the
                // content is fully back.
                isMenuOpen = false;
            }
        }).start();
    }

    private View getMenuItem(DexMenuItem menuItem) {
        /*
        * Main Click View: the item's title, a word (its icon is placeholder art)
        */
        TextView itemView = new TextView(getContext());
        itemView.setBackgroundResource(mSelectableBgId);
        itemView.setText(menuItem.title);
        itemView.setGravity(Gravity.CENTER);
        // Weight 1 with MATCH_PARENT shares the row equally among the buttons; the height comes
        // from the content's current laid-out height.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mMainContent.getHeight(), Gravity.CENTER);
        imageParams.gravity = Gravity.CENTER;
        imageParams.weight = 1;
        final int padding = getResources().getDimensionPixelSize(R.dimen.padding_def);
        itemView.setPadding(padding, padding, padding, padding);
        itemView.setLayoutParams(imageParams);
        // The tag carries the menu item to the shared MENUCLICK listener, so one listener serves
        // every button.
        itemView.setTag(menuItem);
        itemView.setOnClickListener(MENUCLICK);
        return itemView;
    }

    private View getOverFlowMenuButton(DexMenus menu) {
        mRemainingMenuItems = new ArrayList<DexMenuItem>();
        // Starts one before the slot count because the More button takes the last slot; needs
        // mNoofVisibleItems set by showBackView first.
        for (int i = mNoofVisibleItems - 1; i < menu.size(); i++) {
            mRemainingMenuItems.add(menu.get(i));
        }
        // A word, "More" (its icon is placeholder art)
        final TextView moreView = new TextView(getContext());
        moreView.setBackgroundResource(mSelectableBgId);
        moreView.setText(R.string.w_more);
        moreView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mMainContent.getMeasuredHeight(), Gravity.CENTER);
        imageParams.gravity = Gravity.CENTER;
        imageParams.weight = 1;
        moreView.setLayoutParams(imageParams);
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap over the same remaining-items list.
                mPopUpMenu = new CustomPopUpMenu(getContext(), moreView, mRemainingMenuItems);
                mPopUpMenu.show();
                mPopUpMenu.setOnMenuItemClickListener(POPUPMENUCLICK);
            }
        });
        return moreView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflation order: init added the left and right views as children 0 and 1 before the XML
        // children, so the declared content is child 2.
        mMainContent = getChildAt(2);
        mLeftView = getChildAt(0);
        mRightView = getChildAt(1);
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.mSwipeListener = swipeListener;
    }

    public int convertDpToPixel(float dp) {
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by density over the 160 dpi baseline and truncates, so 65 dp at 420 dpi gives
        // 170.625 and returns 170.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    public int convertPixelsToDp(float px) {
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel, also truncated toward zero.
        float dp = px / (metrics.densityDpi / 160f);
        return (int) dp;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the gesture detector first so its flags are current before the
        // action switch reads them.
        mGestureDetector.onTouchEvent(event);
        super.onTouchEvent(event);
        // The slop is loaded lazily on the first touch instead of in init.
        if (mSwipeSlop < 0) {
            mSwipeSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                isCallAction = false;
                isMessageAction = false;
                mXScrolled = false;
                isAnimating = false;
                mDownX = event.getX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                requestDisallowInterceptTouchEvent(false);
                // Release thresholds are width / 3.5: on a 1080 px row a message action needs
                // release left of about 309 px, a call action right of about 771 px.
                if (isMessageAction && event.getX() < (getMeasuredWidth() / 3.5)) {
                    mSwipeListener.onMessageAction(this);
                } else if (isCallAction && event.getX() > getMeasuredWidth() - (getMeasuredWidth() / 3.5)) {
                    mSwipeListener.onCallAction(this);
                }
                // Every release or cancel settles the row back to scrollX 0 and clears the snap
                // state, whether or not an action fired.
                smoothScrollTo(0, 0);
                mEventX = 0;
                isRightSnaped = false;
                isLeftSnaped = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                smoothScrollTo(0, 0);
                mEventX = 0;
                isRightSnaped = false;
                isLeftSnaped = false;
                requestDisallowInterceptTouchEvent(false);
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector sees events here too so a drag that starts over a child can still be
        // recognised as a swipe.
        if (isSwipeEnabled || isLongClickEnabled)
            mGestureDetector.onTouchEvent(ev);
        super.onInterceptTouchEvent(ev);
        // Once a horizontal swipe is detected the row claims the gesture and the child under the
        // finger stops getting events.
        if (isSwipeEnabled && mXScrolled) {
            requestDisallowInterceptTouchEvent(true);
            return true;
        }
        if (isLongClickEnabled) {
            if (isMenuOpen) {
                // With the menu open, the back view gets the event first; the row intercepts only
                // when no button took it.
                return !mBackView.dispatchTouchEvent(ev);
            } else if (!isMenuOpen) {
                // Touches pass through after a tap; after a long press the row keeps intercepting
                // until a later tap sets isSingleClicked again.
                if (isSingleClicked) {
                    return false;
                } else if (isLongPressed) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Left snap: scrollX is -offset, so the overlay grows rightward from the visible left edge
        // by mEventX.
        if (isLeftSnaped) {
            // With offset 216 and mEventX 100 the rectangle covers -216..-116; once mEventX passes
            // 216 it fills the whole left view.
            if ((mEventX + getScrollX()) <= 0) {
                mPath.addRect(getScrollX(), 0, mEventX + getScrollX(), mLeftView.getMeasuredHeight(), Path.Direction.CW);
                canvas.drawPath(mPath, mOverlayPaint);
            } else if ((mEventX + getScrollX()) > 0) {
                mPath.addRect(getScrollX(), 0, 0, mLeftView.getMeasuredHeight(), Path.Direction.CW);
                canvas.drawPath(mPath, mOverlayPaint);
                if (!isCallAction)
                    isCallAction = true;
            }
        } else if (isRightSnaped) {
            // Right snap: the overlay grows leftward from the right view's right edge by mEventX
            // until it covers the whole view.
            if ((getScrollX() - mEventX) >= 0) {
                mPath.addRect(mRightView.getRight() - mEventX, 0, mRightView.getRight(), mLeftView.getMeasuredHeight(), Path.Direction.CW);
                canvas.drawPath(mPath, mOverlayPaint);
            } else if ((getScrollX() - mEventX) < 0) {
                mPath.addRect(mRightView.getLeft(), 0, mRightView.getRight(), mLeftView.getMeasuredHeight(), Path.Direction.CW);
                canvas.drawPath(mPath, mOverlayPaint);
                if (!isMessageAction)
                    isMessageAction = true;
            }
        }
        // addRect adds to the path, so it is cleared each frame or old rectangles would keep being
        // drawn.
        mPath.reset();
        super.dispatchDraw(canvas);
    }

    /**
     * Plain int constants read by the switches in showMenuView and showFrontView.
     */
    public static class AnimationType {
        public static final int FADE_OUT = 1;
        public static final int SCROLL_RIGHT = 2;
        public static final int SCROLL_LEFT = 3;
    }

    private void smoothScrollTo(int x, int y) {
        smoothScrollTo(x, y, 0);
    }

    private void smoothScrollTo(int x, int y, int velocity) {
        if (getChildCount() == 0)// Nothing to do.
            return;
        // Only horizontal settling is used here, but both axes are measured; nothing happens if
        // already at the target.
        int sx = getScrollX();
        int sy = getScrollY();
        int dx = x - sx;
        int dy = y - sy;
        if (dx == 0 && dy == 0) {
            return;
        }
        final int width = getWidth();
        final int halfWidth = width / 2;
        // Fraction of the width being travelled, capped at 1; it only shapes the duration when a
        // velocity is given.
        final float distanceRatio = Math.min(1f, 1.0f * Math.abs(dx) / width);
        final float distance = halfWidth + halfWidth *
                distanceInfluenceForSnapDuration(distanceRatio);
        int duration;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            // With a velocity, the duration is four times the time needed to cover the eased
            // distance at that speed.
            duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        } else {
            final float pageDelta = (float) Math.abs(dx) / width;
            // Without a velocity the value is at least 10000, so the cap below always leaves
            // exactly 400 ms; 0.2 of a page gives 10020, cut to 400.
            duration = (int) ((pageDelta + 100) * 100);
        }
        // Capping keeps every settle at or below MAX_SETTLE_DURATION.
        duration = Math.min(duration, MAX_SETTLE_DURATION);
        mScroller.startScroll(sx, sy, dx, dy, duration);
        invalidate();
    }

    /**
     * Maps 0..1 to a sine over about ±0.236 rad, roughly -0.233 to +0.233, so the eased distance
     * ranges from about 0.77 to 1.23 of half the width.
     */
    float distanceInfluenceForSnapDuration(float f) {
        f -= 0.5f; // center the values about 0.
        f *= 0.3f * Math.PI / 2.0f;
        return (float) Math.sin(f);
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing; each step applies the scroller's x, keeps y at 0
        // and posts another invalidate until the scroll finishes.
        if (mScroller.computeScrollOffset()) {
            int scrollX = mScroller.getCurrX();
            scrollTo(scrollX, 0);
            postInvalidate(0, 0, getWidth(), getHeight());
        }
    }

}
