/*
 * Wraps the four views of one list row, found by id in fromView, and styles the two text views
 * once at construction. The title gets the primary font in bold and the content the secondary
 * font, but only when the LoadFonts singleton exists. Both get pixel sizes from TRes dimension
 * resources.
 */
package com.sytedor.dialer.ui.viewholders;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.ui.assist.TRes;
import com.sytedor.dialer.utils.LoadFonts;

public class SiginItemViews {
	public final TextView title;
	public final TextView content;
	public final ImageView image;
	public final View primaryActionView;

	protected SiginItemViews(View titleView,View contentview,View actionView, View imageView) {
		this.primaryActionView = actionView;
		this.title = (TextView) titleView;
		this.content = (TextView) contentview;
		this.image = (ImageView) imageView;
		// The title view must be non-null, because its context supplies the resources for both
		// text sizes.
		Context context = title.getContext();
		if (LoadFonts.getInstance() != null) {
			title.setTypeface(LoadFonts.getInstance().getPrimary(), Typeface.BOLD);
			content.setTypeface(LoadFonts.getInstance().getSecondary());
		}
		// COMPLEX_UNIT_PX matches getDimensionPixelSize, which already returns pixels, so the size
		// is not scaled a second time.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimensionPixelSize(TRes.getInstance(context).TS_PRIMARY));
		content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimensionPixelSize(TRes.getInstance(context).TS_SECONDARY));
	}



	public static SiginItemViews fromView(View view) {
		return new SiginItemViews(view.findViewById(R.id.text_title),view.findViewById(R.id.text_content),view.findViewById(R.id.primary_action_view), view.findViewById(R.id.image));
	}
}
