// Stand-in for the wearable support library's ConfirmationActivity, which cannot be had here: the
// library is served only for Wear builds, not for SDK 35 phone builds. Shows a mark for the
// "animation_type" extra (success, open on phone, failure) above the "message" extra, then
// finishes after a second.
package android.support.wearable.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConfirmationActivity extends Activity {
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_ANIMATION_TYPE = "animation_type";
	public static final int SUCCESS_ANIMATION = 1;
	public static final int OPEN_ON_PHONE_ANIMATION = 2;
	public static final int FAILURE_ANIMATION = 3;

	private static final long DISPLAY_MS = 1000;

	private final Handler mHandler = new Handler();
	private final Runnable mFinish = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int type = getIntent().getIntExtra(EXTRA_ANIMATION_TYPE, SUCCESS_ANIMATION);
		String message = getIntent().getStringExtra(EXTRA_MESSAGE);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView mark = new TextView(this);
		mark.setTextSize(48);
		mark.setGravity(Gravity.CENTER);
		if (type == FAILURE_ANIMATION) {
			mark.setText("\u2717");
			mark.setTextColor(Color.RED);
		} else if (type == OPEN_ON_PHONE_ANIMATION) {
			mark.setText("\u260E");
			mark.setTextColor(Color.WHITE);
		} else {
			mark.setText("\u2713");
			mark.setTextColor(Color.GREEN);
		}
		layout.addView(mark);
		if (message != null) {
			TextView text = new TextView(this);
			text.setGravity(Gravity.CENTER);
			text.setText(message);
			layout.addView(text);
		}
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.postDelayed(mFinish, DISPLAY_MS);
	}

	@Override
	protected void onPause() {
		mHandler.removeCallbacks(mFinish);
		super.onPause();
	}
}
