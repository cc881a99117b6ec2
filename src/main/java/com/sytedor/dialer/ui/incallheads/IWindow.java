/*
 * Describes a floating window that can be attached and detached, queried for its size, position
 * and bounds, shown or hidden, moved directly or with an animation, and torn down.
 */
package com.sytedor.dialer.ui.incallheads;

import android.animation.AnimatorListenerAdapter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Interpolator;

interface IWindow {
    public void add();
    public void remove();
    public void onConfigurationChanged(final Configuration newConfig);
    public int getWidth();
    public int getHeight();
    public int getRight();
    public int getBottom();
    public void setX(final int x);
    public void setY(final int y);
    public int getX();
    public int getY();
    public Rect getRect();
    public int getLeft();
    public int getTop();
    public View getContentView();
    public void hideView();
    public void showView();
    /**
     * toX and toY take a start coordinate named from, a start delay, an interpolator and a
     * listener for the animation's end events.
     */
    public void toX(final int from, final long delay,
                      final Interpolator interpolator, final AnimatorListenerAdapter l);
    public void toY(final int from, final long delay,
                      final Interpolator interpolator, final AnimatorListenerAdapter l);

    /**
     * This overload animates over the given duration with the given interpolator; the two-argument
     * one below takes only the target point.
     */
    public void moveTo(final int toX, final int toY, final long duration,
            final Interpolator interpolator, final AnimatorListenerAdapter l);
    public void moveTo(final int toX, final int toY);
    public void onDestroy();
    public void setSoftInputMode(final int mode);
}
