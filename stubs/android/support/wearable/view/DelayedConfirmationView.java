// Stand-in for the wearable support library's DelayedConfirmationView, which cannot be had here:
// the library is served only for Wear builds, not for SDK 35 phone builds. An image view that,
// once started, draws a ring filling up over the total time and then reports onTimerFinished; a
// tap stops the timer and reports onTimerSelected.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class DelayedConfirmationView extends ImageView {

	public interface DelayedConfirmationListener {
		void onTimerFinished(View view);

		void onTimerSelected(View view);
	}

	private DelayedConfirmationListener mListener;
	private long mTotalTimeMs;
	private long mStartTime = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mFinishTask = new Runnable() {
		@Override
		public void run() {
			mStartTime = -1;
			invalidate();
			if (mListener != null)
				mListener.onTimerFinished(DelayedConfirmationView.this);
		}
	};

	public DelayedConfirmationView(Context context) {
		this(context, null);
	}

	public DelayedConfirmationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stop();
				if (mListener != null)
					mListener.onTimerSelected(DelayedConfirmationView.this);
			}
		});
	}

	public void setListener(DelayedConfirmationListener listener) {
		mListener = listener;
	}

	public void setTotalTimeMs(long totalTimeMs) {
		mTotalTimeMs = totalTimeMs;
	}

	public void start() {
		stop();
		mStartTime = SystemClock.uptimeMillis();
		mHandler.postDelayed(mFinishTask, mTotalTimeMs);
		invalidate();
	}

	private void stop() {
		mHandler.removeCallbacks(mFinishTask);
		mStartTime = -1;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mFinishTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mStartTime < 0 || mTotalTimeMs <= 0)
			return;
		float done = Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) mTotalTimeMs);
		float inset = mPaint.getStrokeWidth() / 2;
		mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(mOval, -90, 360 * done, false, mPaint);
		if (done < 1f)
			postInvalidateOnAnimation();
	}
}
