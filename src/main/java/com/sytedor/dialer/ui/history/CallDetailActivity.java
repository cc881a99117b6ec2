/*
 * Holds two public string keys for voicemail intent extras on an Activity with no other members.
 */
package com.sytedor.dialer.ui.history;

import android.app.Activity;

public class CallDetailActivity extends Activity {
	public static final String EXTRA_VOICEMAIL_URI = "asdas";
	public static final String EXTRA_VOICEMAIL_START_PLAYBACK = "hdegsfe";
}
