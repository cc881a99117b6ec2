// Stand-in for the wearable support library's CardFragment, which cannot be had here: the library
// is served only for Wear builds, not for SDK 35 phone builds. A framework fragment that shows the
// subclass's content on a white rounded card. With expansion enabled the card grows with its
// content and scrolls; an expansion direction below 0 starts the scroll at the bottom.
package android.support.wearable.view;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public abstract class CardFragment extends Fragment {
	private boolean mExpansionEnabled;
	private int mExpansionDirection = 1;

	public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	public void setExpansionEnabled(boolean enabled) {
		mExpansionEnabled = enabled;
	}

	public void setExpansionDirection(int direction) {
		mExpansionDirection = direction;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		float density = getResources().getDisplayMetrics().density;
		int padding = (int) (12 * density);

		FrameLayout card = new FrameLayout(inflater.getContext());
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(4 * density);
		card.setBackground(background);
		card.setPadding(padding, padding, padding, padding);
		View content = onCreateContentView(inflater, card, savedInstanceState);
		if (content != null)
			card.addView(content);

		if (!mExpansionEnabled) {
			FrameLayout frame = new FrameLayout(inflater.getContext());
			frame.setPadding(padding, padding, padding, padding);
			frame.addView(card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return frame;
		}
		final ScrollView scroll = new ScrollView(inflater.getContext());
		scroll.setPadding(padding, padding, padding, padding);
		scroll.setClipToPadding(false);
		scroll.addView(card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		if (mExpansionDirection < 0) {
			scroll.post(new Runnable() {
				@Override
				public void run() {
					scroll.fullScroll(View.FOCUS_DOWN);
				}
			});
		}
		return scroll;
	}
}
