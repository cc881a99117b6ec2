/*
 * Shows a full-screen overlay with a dimmed black backdrop around an inflated action panel that
 * lists call-head rows and notes and has a text field for adding notes. The constructor must run
 * in order: the background first, then the content view with its window params, then the list,
 * adapters and listeners, which look up views inside the inflated panel. setData feeds the data
 * into both adapters. showView(boolean) and hideView(boolean) place the panel's arrow by
 * orientation and head side, then fade the backdrop and scale the panel. WindowAnimationListener
 * sets the final visibility, and mIsAnimating keeps a second show or hide from starting
 * mid-animation.
 */
package com.sytedor.dialer.ui.incallheads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytedor.adapter.MergeAdapter;
import com.sytedor.customviews.WindowFrame;
import com.sytedor.dialer.R;

class CallHeadActionWindow extends AbstractWindow {

    /**
     * Alpha for the backdrop ColorDrawable on the 0–255 scale; shown windows dim to 150, hidden
     * ones drop to 0.
     */
    private static final int MAX_ALPHA = 150;

    /**
     * Milliseconds for the panel scale and fade; the backdrop fade in animateAlpha takes twice
     * this, 500 ms.
     */
    private static final int ANIM_DURATION = 250;

    public static final double VIEW_SIZE_WIDTH = 0.9;

    public static final double VIEW_SIZE_HEIGHT = 0.6;

    /**
     * Put into effect by the Context passed to the constructor; the head size it returns is in
     * pixels and sets padding and arrow offsets.
     */
    interface CallHeadActionWindowListener {

        void onBackPressed();

        int getCallHeadSize();

        boolean isCallHeadOnRightSide();
    }

    private CallHeadActionWindowListener mCallHeadActionWindowListener;

    private final Context mContext;

    /**
     * Kept apart from the superclass flag: only WindowAnimationListener sets it, and while true
     * showView(boolean) and hideView(boolean) do nothing.
     */
    private boolean mIsAnimating = false;

    private WindowFrame mActionView;

    private WindowManager.LayoutParams mActionWindowParams;

    /**
     * Width of the panel last measured in portrait. onConfigurationChanged writes it back in
     * landscape so the panel keeps that width; it stays 0 until a portrait layout has happened.
     */
    private int mActionViewPotraitWidth = 0;

    private ColorDrawable mBackground;

    public CallHeadActionWindow(Context context, WindowManager wm) {
        super(context, wm, new WindowFrame(context));
        mContext = context;
        // The cast throws ClassCastException if the context does not put the listener interface
        // into effect.
        mCallHeadActionWindowListener = (CallHeadActionWindowListener) context;

        init();
        setContentView(createContentView(), createWindowParams());
        initContentView();
    }

    @Override
    public void add(boolean showView) {
        // onAddView runs on every call, even when the window was already added, so it resets the
        // backdrop and panel to fully shown or fully collapsed each time.
        super.add(showView);
        onAddView(showView);
    }

    @Override
    public void add() {
        super.add();
        onAddView(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Side codes for setupArrowImage are 0 = arrow on left, 1 = arrow on top, 2 = arrow on
        // right. Portrait always uses the top arrow; landscape picks left or right from the head's
        // side.
        if (getScreenHeight() > getScreenWidth()) {
            setupArrowImage(1);
        } else {
            mActionView.getLayoutParams().width = mActionViewPotraitWidth;
            if (mCallHeadActionWindowListener.isCallHeadOnRightSide()) {
                setupArrowImage(2);
            } else {
                setupArrowImage(0);
            }
        }
    }

    private void init() {
        mBackground = new ColorDrawable(Color.BLACK);
        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindowFrame().setBackground(mBackground);
        } else {
            getWindowFrame().setBackgroundDrawable(mBackground);
        }

    }

    private void initContentView() {

        int padding = dpToPx(mContext, 12);
        final int callheadsize = mCallHeadActionWindowListener.getCallHeadSize();

        // The same padding that side 1 applies: top padding equal to the head size leaves room
        // above the panel for the head.
        getWindowFrame().setPadding(padding, callheadsize, padding, padding);
        mEditText = (EditText) mActionView.findViewById(R.id.edt_note);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mListView = (ListView) mActionView.findViewById(R.id.lst_callhead);
        mCallHeadTopAdapter = new CallHeadTopAdapter(mContext);
        mCallHeadNotesAdapter = new CallHeadNotesAdapter(mContext);

        // mFeatures has no initializer, so it is still null when the constructor calls this
        // method, and data arrives through setData.
        if (mFeatures != null) {
            mCallHeadTopAdapter.setData(mFeatures);
            mCallHeadNotesAdapter.setData(mFeatures);
        }
        // The two adapters appear in one list, added top rows first and then notes.
        mAdapter = new MergeAdapter(mContext);
        mAdapter.addAdapter(mCallHeadTopAdapter);
        mAdapter.addAdapter(mCallHeadNotesAdapter);
        mListView.setAdapter(mAdapter);

        // listener for when user press done
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action counts. A blank or whitespace-only note returns false and
                // leaves the text alone. A non-empty note goes to mFeatures, which setData must
                // have set, and then the field is cleared and the keyboard hidden.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String note = v.getText().toString();
                    if (note != null && note.trim().length() != 0) {

                        mFeatures.addNote(note);

                        mEditText.setText("");
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        handled = true;
                    }
                }
                return handled;
            }
        });
        mActionView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Records the width only while portrait, on each layout pass, so a landscape
                // layout never overwrites the stored portrait width.
                if (getScreenHeight() > getScreenWidth()) {
                    mActionViewPotraitWidth = mActionView.getWidth();
                }
            }
        });
    }

    private View createContentView() {
        // With a null parent the root's XML layout params are dropped, which is why MATCH_PARENT
        // params are set by hand below.
        mActionView = (WindowFrame) LayoutInflater.from(mContext).inflate(R.layout.layout_callhead_action, null);
        mActionView.setKeyEventListener(new KeyEventListenerAdapter() {

            @Override
            public void onBackPressed() {
                if (mCallHeadActionWindowListener != null) {
                    mCallHeadActionWindowListener.onBackPressed();
                }
            }
        });
        mActionView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // set pivot after layout is done
        mActionView.post(new Runnable() {
            @Override
            public void run() {
                mActionView
                        .setPivotX(mActionView.getWidth() - CallHeadActionWindow.dpToPx(mContext, 16));
                mActionView.setPivotY(0);
            }
        });
        return mActionView;
    }

    private WindowManager.LayoutParams createWindowParams() {

        // Unlike the superclass default params, FLAG_NOT_FOCUSABLE is left out, so the note field
        // can take focus and bring up the keyboard. ADJUST_RESIZE shrinks the window when the
        // keyboard shows.
        mActionWindowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSPARENT);

        mActionWindowParams.gravity = Gravity.TOP | Gravity.LEFT;

        mActionWindowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        return mActionWindowParams;
    }

    private void onAddView(boolean showView) {
        // The hidden state leaves the panel at scale 0 and alpha 0, which is where showView(true)
        // starts its animation.
        if (showView) {
            mBackground.setAlpha(MAX_ALPHA);
            getContentView().setAlpha(1);
            getContentView().setScaleY(1);
            getContentView().setScaleX(1);

        } else {
            mBackground.setAlpha(0);
            getContentView().setAlpha(0);
            getContentView().setScaleY(0);
            getContentView().setScaleX(0);
        }
    }

    /**
     * Only the backdrop drawable fades here; the panel's own alpha and scale go through its
     * ViewPropertyAnimator.
     */
    private void animateAlpha(int start, int end) {
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(mBackground, "alpha", start, end);
        bgAnim.setDuration(ANIM_DURATION * 2);
        bgAnim.setInterpolator(new DecelerateInterpolator());
        bgAnim.start();
    }

    /**
     * Worked numbers at density 2 with a 150 px head: padding is 24, margin is 16, the arrow
     * offset is 75 − 24 = 51, and sides 0 and 2 pad the outer frame by 150 + 16 + 24 = 190 px on
     * the head's side.
     */
    private void setupArrowImage(int side) {
        int padding = dpToPx(mContext, 12);
        int margin = dpToPx(mContext, 8);
        final int callheadsize = mCallHeadActionWindowListener.getCallHeadSize();

        switch (side) {
            // Left arrow: the panel sits top-left, the inner frame is pushed right by the margin,
            // and the left padding clears the head.
            case 0:
                mActionView.findViewById(R.id.arrow_top).setVisibility(View.GONE);
                mActionView.findViewById(R.id.arrow_left).setVisibility(View.VISIBLE);
                mActionView.findViewById(R.id.arrow_right).setVisibility(View.GONE);
                ((FrameLayout.LayoutParams) mActionView.getLayoutParams()).gravity = Gravity.TOP | Gravity.LEFT;

                ((FrameLayout.LayoutParams) mActionView.findViewById(R.id.frame_inside).getLayoutParams()).setMargins(margin, 0,
                        0, 0);

                ((FrameLayout.LayoutParams) mActionView.findViewById(R.id.arrow_left).getLayoutParams()).setMargins(0,
                        (callheadsize / 2) - dpToPx(mContext, 12), 0, 0);

                getWindowFrame().setPadding(callheadsize + margin + padding, 0, padding, padding);

                break;
            // Top arrow: the panel sits top-right, the inner frame drops by the margin, and the
            // arrow is shifted in from the right by the head offset.
            case 1:
                mActionView.findViewById(R.id.arrow_top).setVisibility(View.VISIBLE);
                mActionView.findViewById(R.id.arrow_left).setVisibility(View.GONE);
                mActionView.findViewById(R.id.arrow_right).setVisibility(View.GONE);
                ((FrameLayout.LayoutParams) mActionView.getLayoutParams()).gravity = Gravity.TOP | Gravity.RIGHT;

                ((FrameLayout.LayoutParams) mActionView.findViewById(R.id.frame_inside).getLayoutParams()).setMargins(0, margin,
                        0, 0);

                ((FrameLayout.LayoutParams) mActionView.findViewById(R.id.arrow_top).getLayoutParams()).setMargins(0, 0,
                        (callheadsize / 2) - dpToPx(mContext, 12), 0);

                getWindowFrame().setPadding(padding, callheadsize, padding, padding);

                break;
            // Mirror of side 0: the panel sits top-right and the right padding clears the head.
            case 2:
                mActionView.findViewById(R.id.arrow_top).setVisibility(View.GONE);
                mActionView.findViewById(R.id.arrow_left).setVisibility(View.GONE);
                mActionView.findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);
                ((FrameLayout.LayoutParams) mActionView.getLayoutParams()).gravity = Gravity.TOP | Gravity.RIGHT;

                ((FrameLayout.LayoutParams) mActionView.findViewById(R.id.frame_inside).getLayoutParams()).setMargins(0, 0,
                        margin, 0);

                ((FrameLayout.LayoutParams) mActionView.findViewById(R.id.arrow_right).getLayoutParams()).setMargins(0,
                        (callheadsize / 2) - dpToPx(mContext, 12), 0, 0);

                getWindowFrame().setPadding(padding, 0, callheadsize + margin + padding, padding);

                break;
            default:
                break;
        }
    }

    ListView mListView;

    CallHeadTopAdapter mCallHeadTopAdapter;

    CallHeadNotesAdapter mCallHeadNotesAdapter;

    MergeAdapter mAdapter;

    EditText mEditText;

    ICallHeadFeatures mFeatures;

    /**
     * The adapters already exist here because the constructor creates them before any caller can
     * reach this method.
     */
    public void setData(ICallHeadFeatures data) {
        this.mFeatures = data;
        mCallHeadTopAdapter.setData(data);
        mCallHeadNotesAdapter.setData(data);
    }

    public void showView(boolean animate) {
        if (!mIsAnimating) {
            // In landscape the pivot moves with the side: 16 dp from the right for a right-side
            // head, 0 for a left-side head. In portrait it keeps the pivot posted in
            // createContentView.
            if (getScreenWidth() > getScreenHeight()) {
                if (mCallHeadActionWindowListener.isCallHeadOnRightSide()) {
                    mActionView.setPivotX(mActionView.getWidth() - CallHeadActionWindow.dpToPx(mContext, 16));
                    setupArrowImage(2);
                } else {
                    mActionView.setPivotX(0);
                    setupArrowImage(0);
                }
            } else {
                setupArrowImage(1);
            }

            if (animate) {
                // The frame becomes visible before the animation starts, so the fade-in and
                // scale-up can be seen.
                showView();
                animateAlpha(0, MAX_ALPHA);
                getContentView().animate().alpha(1).scaleX(1).scaleY(1).setInterpolator(new DecelerateInterpolator())
                        .setDuration(ANIM_DURATION).setListener(new WindowAnimationListener(false)).start();
            } else {
                // Without animation only frame visibility and backdrop alpha change; the panel's
                // alpha and scale keep their last values.
                showView();
                mBackground.setAlpha(MAX_ALPHA);
            }
        }
    }

    public void hideView(boolean animate) {
        if (!mIsAnimating) {
            if (animate) {
                animateAlpha(MAX_ALPHA, 0);
                // The frame stays visible while the panel shrinks; WindowAnimationListener hides
                // it once the animation ends.
                getContentView().animate().alpha(0).scaleX(0).scaleY(0).setDuration(ANIM_DURATION)
                        .setInterpolator(new DecelerateInterpolator()).setListener(new WindowAnimationListener(true)).start();
            } else {
                hideView();
                mBackground.setAlpha(0);
            }
        }

    }

    /**
     * Attached to the panel's ViewPropertyAnimator. hideView chooses whether the end hides or
     * shows the frame.
     */
    class WindowAnimationListener extends AnimatorListenerAdapter {

        public boolean hideView = false;

        public WindowAnimationListener(boolean hideView) {
            this.hideView = hideView;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // View.animate() returns the same animator each time, so the listener is cleared to
            // keep it from firing on a later animation.
            getContentView().animate().setListener(null);
            super.onAnimationEnd(animation);
            mIsAnimating = false;
            if (hideView) {
                hideView();
            } else {
                showView();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancel clears the flag but leaves visibility as it was.
            getContentView().animate().setListener(null);
            super.onAnimationCancel(animation);
            mIsAnimating = false;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            mIsAnimating = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            super.onAnimationRepeat(animation);
            mIsAnimating = true;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the merged adapter built in initContentView.
        mAdapter.destroy();

    }

    /**
     * No-op defaults, so createContentView overrides only onBackPressed.
     */
    class KeyEventListenerAdapter implements WindowFrame.KeyEventListener {

        @Override
        public void onKeyEvent(KeyEvent event) {

        }

        @Override
        public void onBackPressed() {

        }
    }
}
