/*
 * Wraps the text view of an empty-list layout and sets it to the primary font in bold when fonts
 * are loaded.
 */
package com.sytedor.dialer.ui.viewholders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.utils.LoadFonts;

public class EmptyViews
{
	public final TextView text;
	protected EmptyViews(View tv)
	{
		text = (TextView) tv;
		tv.getContext();
		if(LoadFonts.getInstance() != null)
		{
			// With Typeface.BOLD, Android fakes bold if the primary face has no bold style.
			this.text.setTypeface(LoadFonts.getInstance().getPrimary(),Typeface.BOLD);
		}
	}
	public static EmptyViews fromView(View view)
	{
		return new EmptyViews(view.findViewById(R.id.text));
	}
}
