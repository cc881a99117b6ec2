/*
 * Click listener that opens the supplied options menu, passing it the clicked view so the menu
 * appears against whichever view was tapped.
 */
package com.tordemex.konotor;

import android.view.View;

import com.tordemex.ui.OptionsMenu;

final class ClickDelegateListener implements View.OnClickListener {
    private KonotorFeedbackActivity activity;
    private final OptionsMenu clickHandler;

    ClickDelegateListener(KonotorFeedbackActivity activity, OptionsMenu clickHandler) {
        this.clickHandler = clickHandler;
    }

    @Override
    public final void onClick(View v) {
        clickHandler.show(v);
    }
}
