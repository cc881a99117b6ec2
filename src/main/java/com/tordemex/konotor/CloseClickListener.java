/*
 * Click listener that finishes the photo view activity it was built with, so any click closes that
 * screen.
 */
package com.tordemex.konotor;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    private KonotorPhotoViewActivity activity;
    CloseClickListener(KonotorPhotoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }

}
