/*
 * Shows recognized speech text, then starts a short delayed-confirmation countdown. If the
 * countdown runs out, the activity returns RESULT_OK to the caller. If the user taps the timer, it
 * closes without setting a result, so the caller gets the default canceled result. The text comes
 * in the "speech_text" extra built by getLaunchIntent.
 */
package com.sytedor.dialer.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.DelayedConfirmationView;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.TextView;

import com.sytedor.dialer.R;

public class SpeechDisplayActivity extends WearBaseActivity implements
		WatchViewStub.OnLayoutInflatedListener {

	private TextView mTextView;
	private TextView mCancelText;
	private DelayedConfirmationView mDelayedConfirmationView;
	private String mSpeechText;

	public static Intent getLaunchIntent(Context context, String text) {
		Intent intent = new Intent(context, SpeechDisplayActivity.class);
		intent.putExtra("speech_text", text);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speech_display);
		// The inflation listener is attached only when the extra is present, so without it the
		// text and timer are never set up.
		if (getIntent().hasExtra("speech_text")) {
			mSpeechText = getIntent().getStringExtra("speech_text");
			final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
			stub.setOnLayoutInflatedListener(this);
		}
	}

	@Override
	public void onLayoutInflated(WatchViewStub watchViewStub) {
		mTextView = (TextView) watchViewStub.findViewById(R.id.text);
		mCancelText = (TextView) watchViewStub.findViewById(R.id.cancel_text);
		mDelayedConfirmationView = (DelayedConfirmationView) watchViewStub
				.findViewById(R.id.delayed_View);

		// If the extra holds a null string, the layout's own text stays in place.
		if (mSpeechText != null) {
			mTextView.setText(mSpeechText);
		}

		// The 2000 ms countdown begins 1000 ms after inflation, so the result comes about 3
		// seconds after the screen appears, unless the user taps first.
		mDelayedConfirmationView.setTotalTimeMs(2000);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mDelayedConfirmationView.setVisibility(View.VISIBLE);
				mCancelText.setVisibility(View.VISIBLE);
				mDelayedConfirmationView.start();
				mDelayedConfirmationView
						.setListener(mDelayedConfirmationListener);
			}
		}, 1000);
	}

	/**
	 * A tap during the countdown calls onTimerSelected, which closes the activity with no result.
	 * When the full 2000 ms runs out, onTimerFinished confirms instead.
	 */
	DelayedConfirmationView.DelayedConfirmationListener mDelayedConfirmationListener = new DelayedConfirmationView.DelayedConfirmationListener() {
		@Override
		public void onTimerSelected(View view) {
			finish();
		}

		@Override
		public void onTimerFinished(View view) {
			// The result must be set before finish so that it is delivered to the caller.
			setResult(RESULT_OK);
			finish();
		}
	};

}
