/*
 * Sets up a row of three shortcut buttons, each a text view with an icon above its label. Every
 * button gets a background from the given creator. showIcons picks one of two label-and-icon sets:
 * missed, incoming and outgoing calls, or contacts, navigate and notes. Icons are read from theme
 * attributes, so the current theme decides which drawables appear.
 */
package com.sytedor.dialer.ui.viewholders;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.interfaces.IObjectCreator;
import com.sytedor.dialer.ui.assist.SbgDrawable;
import com.sytedor.dialer.utils.LoadFonts;

public class ShortcutViewHolder
{
	public final TextView mAction1;
	public final TextView mAction2;
	public final TextView mAction3;
	public final View mContainer;
	
	/**
	 * The deprecated setBackgroundDrawable is needed below API 16, where setBackground does not
	 * exist.
	 */
	@SuppressWarnings("deprecation")
	
	
	
	ShortcutViewHolder(View v1, View v2, View v3,IObjectCreator<SbgDrawable> sbgDrawable, final boolean showIcons)
	{
		mAction1 = (TextView) v1;
		mAction2 = (TextView) v2;
		mAction3 = (TextView) v3;
		
		// The container is the first button's parent, and this cast needs that parent to be a
		// View.
		mContainer = (View) v1.getParent();
		
		TypedValue typedValue = new TypedValue();
		Context c=v1.getContext();
		Resources.Theme theme = c.getTheme(); 
		
		// create() is called once per button rather than setting one result on all three.
		if(Build.VERSION.SDK_INT >= 16)
		{
			v1.setBackground(sbgDrawable.create());
			v2.setBackground(sbgDrawable.create());
			v3.setBackground(sbgDrawable.create());
		}
		else
		{
			v1.setBackgroundDrawable(sbgDrawable.create());
			v2.setBackgroundDrawable(sbgDrawable.create());
			v3.setBackgroundDrawable(sbgDrawable.create());
		}

		
		if(showIcons)
		{
			mAction1.setText(R.string.sfc_missed);
			// resolveAttribute with resolveRefs set to true follows references and leaves the
			// drawable id in resourceId. The same TypedValue is reused for each attribute.
			theme.resolveAttribute(R.attr.ic_missed, typedValue, true); 
			setImageResource(mAction1, typedValue.resourceId);
			
			mAction2.setText(R.string.sfc_incoming);
			theme.resolveAttribute(R.attr.ic_incoming, typedValue, true); 
			setImageResource(mAction2, typedValue.resourceId);
			
			mAction3.setText(R.string.sfc_outgoing);
			theme.resolveAttribute(R.attr.ic_outgoing, typedValue, true); 
			setImageResource(mAction3, typedValue.resourceId);
		}
		else
		{
			mAction1.setText(R.string.sfc_contacts);
			theme.resolveAttribute(R.attr.ic_contacts, typedValue, true);
			setImageResource(mAction1, typedValue.resourceId);
			
			mAction2.setText(R.string.sfc_navigate);
			theme.resolveAttribute(R.attr.ic_navigate, typedValue, true);
			setImageResource(mAction2, typedValue.resourceId);
			
			mAction3.setText(R.string.sfc_notes);
			theme.resolveAttribute(R.attr.ic_notes, typedValue, true);
			setImageResource(mAction3, typedValue.resourceId);
		}
		
		LoadFonts fonts = LoadFonts.getInstance();
		if(fonts != null){
			mAction1.setTypeface(fonts.getPrimary());
			mAction2.setTypeface(fonts.getPrimary());
			mAction3.setTypeface(fonts.getPrimary());
		}
	}
	
	public void setImageResource(final TextView tv, final int rDraw)
	{
		// The arguments are left, top, right and bottom, and zero means no drawable. So only a top
		// icon is set, at its intrinsic size.
		tv.setCompoundDrawablesWithIntrinsicBounds(0, rDraw, 0, 0);
	}
	
	public static ShortcutViewHolder fromView(View v,IObjectCreator<SbgDrawable> sbgDrawable,final boolean showIcons)
	{
		return new ShortcutViewHolder(v.findViewById(R.id.action_1), v.findViewById(R.id.action_2),v.findViewById(R.id.action_3),sbgDrawable,showIcons);
	}

	

}
