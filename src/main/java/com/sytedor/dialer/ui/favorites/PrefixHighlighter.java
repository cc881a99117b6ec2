package com.sytedor.dialer.ui.favorites;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.sytedor.dialer.ui.FormatUtils;

/**
 * Highlights the first word of a text that starts with a query prefix, using a single colour span.
 */
public class PrefixHighlighter {
	private ForegroundColorSpan mPrefixColorSpan;
	private final int mPrefixHighlightColor;

	/**
	 * Creates a new instance of the {@link PrefixHighlighter} class.
	 * 
	 * @param prefixHighlightColor
	 *            The text color used to highlight the search text.
	 */
	public PrefixHighlighter(int prefixHighlightColor) {
		mPrefixHighlightColor = prefixHighlightColor;
	}

	/**
	 * Sets the text for the specified view, highlighting the query prefix.
	 * 
	 * @param view
	 *            The view to display text in.
	 * @param text
	 *            The text to display.
	 * @param prefix
	 *            The query prefix.
	 */
	public void setText(TextView view, String text, char[] prefix) {
		view.setText(apply(text, prefix));
	}

	/**
	 * Returns a CharSequence in which the first word starting with the prefix
	 * query is highlighted.
	 * 
	 * @param text
	 *            The text to highlight the query in.
	 * @param prefix
	 *            The query prefix.
	 */
	public CharSequence apply(CharSequence text, char[] prefix) {
		// Locate the prefix and highlight it.
		final int ix = FormatUtils.indexOfWordPrefix(text, prefix);
		if (ix != -1) {
			// The span is created on first use and the same instance is reused for every later
			// call.
			if (mPrefixColorSpan == null) {
				mPrefixColorSpan = new ForegroundColorSpan(
						mPrefixHighlightColor);
			}
			final SpannableString highlighted = new SpannableString(text);
			// The highlight covers exactly prefix.length characters from the match. If the match
			// starts at 5 for a two-character prefix, characters 5 and 6 are coloured.
			highlighted.setSpan(mPrefixColorSpan, ix, ix + prefix.length, 0);
			return highlighted;
		} else {
			return text;
		}
	}
}
