/*
 * Swaps three views when the watched view gains or loses focus. Gaining focus always shows the
 * focused view, hides the unfocused one and removes the placeholder. Losing focus lets two stored
 * preferences choose the layout, read afresh on each change, and then hides the keyboard through
 * the activity.
 */
package com.tordemex.konotor;

import android.view.View;

import com.tordemex.konotor.common.KonotorPrefs;

final class FocusVisibilityListener implements View.OnFocusChangeListener {
    private KonotorFeedbackActivity activity;
    private final View focusedView;
    private final View unfocusedView;
    private final View placeholderView;

    FocusVisibilityListener(KonotorFeedbackActivity activity, View focusedView, View unfocusedView,
                            View placeholderView) {
        this.activity = activity;
        this.focusedView = focusedView;
        this.unfocusedView = unfocusedView;
        this.placeholderView = placeholderView;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Ensure that the view under focus is visible
            this.focusedView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the unfocused view's space in the layout, while GONE on the
            // placeholder frees its space.
            this.unfocusedView.setVisibility(View.INVISIBLE);
            this.placeholderView.setVisibility(View.GONE);
        } else {
            // Restore the views shown while nothing has focus
            if (!KonotorPrefs.isFocusedViewAlwaysShown(activity.getApplicationContext())){
                this.focusedView.setVisibility(View.INVISIBLE);
                this.unfocusedView.setVisibility(View.VISIBLE);
            }else{
                // With the always-shown preference set, losing focus leaves the same pair of views
                // as gaining it.
                this.focusedView.setVisibility(View.VISIBLE);
                this.unfocusedView.setVisibility(View.INVISIBLE);
            }
            if (KonotorPrefs.isPlaceholderHidden(activity.getApplicationContext()))
                this.placeholderView.setVisibility(View.GONE);
            else
                this.placeholderView.setVisibility(View.VISIBLE);
            activity.hideKeyboard();
        }
    }

}
