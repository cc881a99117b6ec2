/*
 * Draws a star overlay and a tiny-contact overlay on top of the ListImageView image at fixed
 * fractions of the view's full width and height. The flags and positions are read from the
 * ContactBadge styleable or set in code.
 */
package com.sytedor.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.sytedor.dialer.R;

public class ContactImageView extends ListImageView {
    private Bitmap mFavourite;
    private Bitmap mTiny;
    /**
     * x fractions for tiny and star and the shared y fraction; only xPos and yPos can be changed.
     */
    private float DEFAULT_X_POSITION_TINY = 0.45f;
    private float DEFAULT_X_POSITION = 0.7f;
    private float DEFAULT_Y_POSITION = 0.7f;
    private float xPosTiny = DEFAULT_X_POSITION_TINY;
    private float xPos = DEFAULT_X_POSITION;
    private float yPos = DEFAULT_Y_POSITION;
    private boolean drawStar = false;
    private boolean drawTiny = false;

    public ContactImageView(Context context) {
        super(context);
        init(null, 0);
    }

    public ContactImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ContactImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Reads the same ContactBadge styleable indices as ContactBadge except the note flag at index
     * 2, which is ignored here.
     */
    private void init(AttributeSet attrs, int defStyle) {
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.ic_cb_favs, tv, true);
        mFavourite = BitmapFactory.decodeResource(getResources(), tv.resourceId);

        getContext().getTheme().resolveAttribute(R.attr.ic_cb_tiny, tv, true);
        mTiny = BitmapFactory.decodeResource(getResources(), tv.resourceId);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.ContactBadge, defStyle, 0);

            xPos = a.getFloat(3,
                    DEFAULT_X_POSITION);
            yPos = a.getFloat(4,
                    DEFAULT_Y_POSITION);
            drawStar = a.getBoolean(0, false);
            drawTiny = a.getBoolean(1, false);
            a.recycle();
        }
    }

    public void setPadding(float x, float y) {
        xPos = x;
        yPos = y;
    }

    /**
     * The star goes at xPos; tiny moves to the 0.45 slot only when a star is shown, e.g. in a
     * 100-pixel-wide view the star is at 70 and tiny at 45, otherwise tiny is at 70.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawStar) {
            canvas.save();
            canvas.drawBitmap(mFavourite, paddingLeft(), paddingTop(), null);
            canvas.restore();
        }
        if (drawTiny) {
            canvas.save();
            if (drawStar) {
                canvas.drawBitmap(mTiny, tinyPaddingLeft(), paddingTop(), null);
            } else {
                canvas.drawBitmap(mTiny, paddingLeft(), paddingTop(), null);
            }
            canvas.restore();
        }
    }

    /**
     * Unlike ContactBadge, positions scale the full view size, padding included.
     */
    private float tinyPaddingLeft() {
        return getWidth() * xPosTiny;
    }

    private float paddingLeft() {
        return getWidth() * xPos;
    }

    private float paddingTop() {
        return getHeight() * yPos;
    }

    @Deprecated
    private void setStarred(boolean isStarred) {
        drawStar = isStarred;
    }

    @Deprecated
    private void setIsTiny(boolean isTiny) {
        drawTiny = isTiny;
    }

    /**
     * Only sets the flags; nothing here calls invalidate, so the change shows on the next draw.
     */
    public void setData(boolean isTiny, boolean isStarred) {
        setStarred(isStarred);
        setIsTiny(isTiny);
    }
}
