package com.sytedor.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sytedor.dialer.NeededForReflection;

/**
 * Vertical sliding linearlayout - exposes its vertical translation as a
 * fraction of its height so it can be animated through reflection.
 */
public class VerticalSlidingLinearLayout extends LinearLayout {

    public VerticalSlidingLinearLayout(Context context) {
        super(context);
    }

    public VerticalSlidingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSlidingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @NeededForReflection
    public float getYFraction() {
        final int height = getHeight();
        // Before layout the height is 0. Returning 0 avoids dividing by zero.
        if (height == 0) {
            return 0;
        }
        return getTranslationY() / height;
    }

    @NeededForReflection
    public void setYFraction(float fraction) {
        // With height 400, fraction -0.5 moves the layout up 200px. At height 0 it does not move.
        setTranslationY(getHeight() * fraction);
    }

}
