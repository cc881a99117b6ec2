// Stand-in for the wearable support library's WatchViewStub, which cannot be had here: the library
// is served only for Wear builds, not for SDK 35 phone builds. When attached to a window it
// inflates its roundLayout (on a round screen) or rectLayout into itself, then tells the listener.
// The two layouts come from the app:rectLayout / app:roundLayout attributes, found by name.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

	public interface OnLayoutInflatedListener {
		void onLayoutInflated(WatchViewStub stub);
	}

	private int mRectLayout;
	private int mRoundLayout;
	private boolean mInflated;
	private OnLayoutInflatedListener mListener;

	public WatchViewStub(Context context) {
		this(context, null);
	}

	public WatchViewStub(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WatchViewStub(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				String name = attrs.getAttributeName(i);
				if ("rectLayout".equals(name))
					mRectLayout = attrs.getAttributeResourceValue(i, 0);
				else if ("roundLayout".equals(name))
					mRoundLayout = attrs.getAttributeResourceValue(i, 0);
			}
		}
	}

	/** Called at once when the layout is already inflated. */
	public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
		mListener = listener;
		if (mInflated && listener != null)
			listener.onLayoutInflated(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mInflated)
			return;
		boolean round = getResources().getConfiguration().isScreenRound();
		int layout = round && mRoundLayout != 0 ? mRoundLayout : mRectLayout != 0 ? mRectLayout : mRoundLayout;
		if (layout == 0)
			throw new IllegalStateException("WatchViewStub needs a rectLayout or roundLayout");
		removeAllViews();
		LayoutInflater.from(getContext()).inflate(layout, this, true);
		mInflated = true;
		if (mListener != null)
			mListener.onLayoutInflated(this);
	}
}
