package com.sytedor.customviews;

import android.view.animation.Interpolator;

/**
 * The drop-in curve of CustomPopup's panel: it falls to its place, overshoots a little past it
 * and settles back with two ever smaller bounces. Starts at 0 and ends at 1.
 */
public class PopupBounceInterpolator implements Interpolator {

	/** How far the panel overshoots its place on the first bounce (a fraction of the travel). */
	private static final float FIRST_BOUNCE = 0.08f;
	/** How far it overshoots on the second bounce. */
	private static final float SECOND_BOUNCE = 0.02f;

	@Override
	public float getInterpolation(float t) {
		if (t <= 0f)
			return 0f;
		if (t >= 1f)
			return 1f;
		if (t < 0.6f) {
			// The fall: accelerates to the rest position, reached at 0.6.
			float x = t / 0.6f;
			return x * x;
		} else if (t < 0.85f) {
			// First bounce past the rest position and back.
			float x = (t - 0.6f) / 0.25f;
			return 1f + FIRST_BOUNCE * (float) Math.sin(Math.PI * x);
		} else {
			// Second, smaller bounce.
			float x = (t - 0.85f) / 0.15f;
			return 1f + SECOND_BOUNCE * (float) Math.sin(Math.PI * x);
		}
	}
}
