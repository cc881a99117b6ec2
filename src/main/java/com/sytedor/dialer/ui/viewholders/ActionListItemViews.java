/*
 * Holds the views of one action row and styles them once when built. The number and number-type
 * texts are hidden, the icon and its background are tinted from theme colors, and the name gets
 * the primary font when fonts are loaded. fromView looks the views up in an inflated row, and the
 * second constructor lets a subclass share another holder's views.
 */
package com.sytedor.dialer.ui.viewholders;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.ui.assist.TRes;
import com.sytedor.dialer.utils.LoadFonts;

public class ActionListItemViews {
	public final ImageView image;
	public final View primaryActionView;
	public final TextView nameTextView;
	public final View dividerCommon;

	protected ActionListItemViews(View quickContactView, View dividerCommon, View nameTextView, View numberTextView, View numberTypeTextView,
			View primaryActionView) {
		image = (ImageView) quickContactView;
		this.primaryActionView = primaryActionView;
		this.nameTextView = (TextView) nameTextView;
		this.dividerCommon = dividerCommon;
		// Action rows show only a name, so both number fields are set to GONE and take no layout
		// space.
		numberTextView.setVisibility(View.GONE);
		numberTypeTextView.setVisibility(View.GONE);
		
		// SRC_IN keeps each drawable's shape and alpha but replaces its colors. The image needs a
		// non-null background for this step.
		image.getBackground().setColorFilter(image.getResources().getColor(TRes.getInstance(image.getContext()).BG_AB),PorterDuff.Mode.SRC_IN);
		image.setColorFilter(image.getResources().getColor(TRes.getInstance(image.getContext()).COLOR_ICON_DEF), PorterDuff.Mode.SRC_IN);
		if(LoadFonts.getInstance() != null)
		{
			this.nameTextView.setTypeface(LoadFonts.getInstance().getPrimary());
		}
	}

	protected ActionListItemViews(ActionListItemViews main, boolean singleEntry, boolean isFirstOfSection) {
		// The four view references of main are shared, not copied, and no styling is applied
		// again.
		image = main.image;
		primaryActionView = main.primaryActionView;
		nameTextView = main.nameTextView;
		dividerCommon = main.dividerCommon;
	}

	public static ActionListItemViews fromView(View view) {
		return new ActionListItemViews(view.findViewById(R.id.image),view.findViewById(R.id.divider_common), view.findViewById(R.id.tv_name), view.findViewById(R.id.tv_number), view.findViewById(R.id.tv_number_type), view.findViewById(R.id.layout_primary_action_parent));
	}

}
