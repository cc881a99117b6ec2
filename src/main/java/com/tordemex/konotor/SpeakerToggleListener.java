/*
 * Flips the speaker-phone setting on each click. The current state is read from the static
 * KonotorPrefs.speakerPhoneEnabled field, and the opposite value is saved under
 * "SpeakerPhoneEnabled" and written back to that field. The clicked icon and a shown message are
 * then updated to match.
 */
package com.tordemex.konotor;

import android.view.View;
import android.widget.ImageView;

import com.tordemex.konotor.access.K;
import com.tordemex.konotor.common.KonotorPrefs;
import com.tordemex.konotor.common.KonotorUtil;

final class SpeakerToggleListener implements View.OnClickListener {
    private KonotorFeedbackActivity feedbackActivity;
    SpeakerToggleListener(KonotorFeedbackActivity feedbackActivity) {
        this.feedbackActivity = feedbackActivity;
    }

    @Override
    public final void onClick(View v) {
        // The listener must be attached to an ImageView; any other view type throws
        // ClassCastException here.
        ImageView speakerToggleButton = (ImageView) v;
        if(KonotorPrefs.speakerPhoneEnabled) {
            // The stored preference and the static field change together so later reads of either
            // agree.
            KonotorPrefs.saveBoolean("SpeakerPhoneEnabled", false, feedbackActivity.getApplicationContext());
            KonotorPrefs.speakerPhoneEnabled = false;
            speakerToggleButton.setImageResource(K.drawable.speakeroff);
            KonotorUtil.showMessage("Audio will play through your ear piece",
                             feedbackActivity.getApplicationContext());
        } else {
            KonotorPrefs.saveBoolean("SpeakerPhoneEnabled", true, feedbackActivity.getApplicationContext());
            KonotorPrefs.speakerPhoneEnabled = true;
            speakerToggleButton.setImageResource(K.drawable.speakeron);
            KonotorUtil.showMessage("Audio will play through your phone's speaker",
                             feedbackActivity.getApplicationContext());
        }
    }

}
