/*
 * Builds a two-look background that shows one drawable while the view is pressed or focused and
 * another drawable otherwise. The three constructors differ only in how the drawables are given:
 * as theme attributes resolved against the context's theme, as resource ids, or as ready
 * drawables. In every constructor the empty state set is added last, because StateListDrawable
 * uses the first entry that matches and an empty set matches any state.
 */
package com.sytedor.dialer.ui.assist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

public class SbgDrawable extends StateListDrawable {

    public SbgDrawable(Context context, 
            final int bgAttr, final int sbgAttr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // The selected drawable is resolved first; the same TypedValue is then overwritten by the
        // bgAttr lookup further down.
        theme.resolveAttribute(sbgAttr, typedValue,  true);
        addState(
                new int[] {
                    android.R.attr.state_pressed
                }, context.getResources().getDrawable(typedValue.resourceId));
        addState(
                new int[] {
                    android.R.attr.state_focused
                }, context.getResources().getDrawable(typedValue.resourceId));
        theme.resolveAttribute(bgAttr, typedValue,  true);
        // An empty state array matches every state, so this entry works as the fallback and must
        // stay after the pressed and focused entries.
        addState(new int[] {
        }, context.getResources().getDrawable(typedValue.resourceId));
    }
    
    public SbgDrawable(final int bg, final int sbg, Context context) {
        addState(
                new int[] {
                    android.R.attr.state_pressed
                }, context.getResources().getDrawable(sbg));
        addState(
                new int[] {
                    android.R.attr.state_focused
                }, context.getResources().getDrawable(sbg));
        addState(new int[] {
        }, context.getResources().getDrawable(bg));
    }

    public SbgDrawable(Drawable bg, Drawable sbg) {
        addState(
                new int[] {
                    android.R.attr.state_pressed
                }, sbg);
        addState(
                new int[] {
                    android.R.attr.state_focused
                }, sbg);
        addState(
                new int[] { },
                bg);
    }

}
