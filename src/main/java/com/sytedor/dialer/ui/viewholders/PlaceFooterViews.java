/*
 * A footer row that switches between a text label and an animated progress image. The only loading
 * state is whether the image is visible, and isLoading reads it. startLoading and stopLoading
 * check that state first, so a repeated call does nothing.
 */
package com.sytedor.dialer.ui.viewholders;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.utils.LoadFonts;
import com.sytedor.dialer.utils.L;

public class PlaceFooterViews
{
	public final TextView text;
	public final View primaryActionView;
	public final ImageView image;
	private PlaceFooterViews(View v, View progressbar,View primary)
	{
		this.text = (TextView) v;
		this.primaryActionView = primary;
		this.image = (ImageView) progressbar;
		if(LoadFonts.getInstance() != null)
		{
			this.text.setTypeface(LoadFonts.getInstance().getPrimary(),Typeface.BOLD);
		}
		// This acts only if the image was inflated visible; otherwise the inflated state stays as
		// it is.
		stopLoading();
	}
	
	public static PlaceFooterViews fromView(View v)
	{
		return new PlaceFooterViews(v.findViewById(R.id.text), v.findViewById(R.id.image),v.findViewById(R.id.layout_primary_action_parent));
	}
	
	public void startLoading()
	{
		L.d("lddd", "startLoading  state- "+isLoading());
		if(!isLoading())
		{
			// The image's drawable must be an AnimationDrawable, or the cast below throws.
			text.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			((AnimationDrawable)image.getDrawable()).start();
		}
	}
	
	public void stopLoading()
	{
		L.d("lddd", "stopLoading   state- "+isLoading());
		if(isLoading())
		{
			text.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);
			((AnimationDrawable)image.getDrawable()).stop();
		}
	}
	
	public boolean isLoading()
	{
		return (image.getVisibility() == View.VISIBLE);
	}

}
