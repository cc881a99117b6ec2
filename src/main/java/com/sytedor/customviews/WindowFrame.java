/*
 * Inserts the wallpaper helper's image view at child index 0, so every child added later draws
 * above the wallpaper. setWallPaper from IWallPaper is passed straight to that helper.
 * dispatchKeyEvent tells the listener about each event before normal dispatch, and its return
 * value comes only from that normal dispatch. The clip paint and path are prepared in init and
 * setup.
 */
package com.sytedor.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.sytedor.dialer.interfaces.IWallPaper;

/**
 * Frame layout that passes every key event to an optional listener before normal dispatch. It also
 * holds the screen wallpaper (WallPaperHelper) behind its children.
 */
public class WindowFrame extends FrameLayout implements IWallPaper {

    /**
     * SRC_IN keeps the source colour only where pixels already exist beneath it.
     */
    private Paint mClipPaint;

    private Path mClipPath;

    /**
     * Side length in pixels of the corner triangle built by setup; it starts at 0.
     */
    private int mClipSize = 0;

    private KeyEventListener mKeyEventListener;

    private WallPaperHelper mWallPaperHelper;

    public WindowFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        // Created after the super constructor so the helper can read attrs and set this frame's
        // background.
        mWallPaperHelper = new WallPaperHelper(context, attrs, defStyle, this);
        addView(mWallPaperHelper.getImageView(), 0);
    }

    public WindowFrame(Context context) {
        this(context, null, 0);
    }

    public WindowFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        mClipPath = new Path();
        mClipPaint = new Paint();
        mClipPaint.setColor(Color.parseColor("#55FFFFFF"));
        mClipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Traces a corner triangle: with width 300 and mClipSize 40 it runs (300,0), (260,0), (300,40)
     * and back to (300,0).
     */
    private void setup() {
        mClipPath.reset();
        mClipPath.moveTo(getWidth(), 0);
        mClipPath.lineTo(getWidth() - mClipSize, 0);
        mClipPath.lineTo(getWidth(), mClipSize);
        mClipPath.lineTo(getWidth(), 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The listener sees both down and up events but cannot consume them.
        if (mKeyEventListener != null) {
            mKeyEventListener.onKeyEvent(event);
        }
        // onBackPressed runs once per press, on the up event of the back key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mKeyEventListener != null) {
            mKeyEventListener.onBackPressed();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setWallPaper(String uri) {
        mWallPaperHelper.setWallPaper(uri);
    }

    /**
     * Passing null stops all key and back-press callbacks.
     */
    public void setKeyEventListener(KeyEventListener l) {
        mKeyEventListener = l;
    }

    public interface KeyEventListener {
        void onKeyEvent(KeyEvent event);

        void onBackPressed();
    }
}
