/*
 * Shows the places in a PlaceLoader.ResultHolder as list rows. Each row has the highlighted name,
 * rating, address, an image loaded from a URL, and the distance from the search location in
 * kilometres or miles. Tapping the row calls the place's international number through the hosting
 * IDialerAction and records name and number with PlaceNameCacher. Tapping the distance opens a geo
 * URI. Row views are inflated once with both click listeners, and the row position travels in the
 * distance view's tag.
 */
package com.sytedor.dialer.ui.magic;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.AppSettings;
import com.sytedor.dialer.interfaces.IDialerAction;
import com.sytedor.dialer.ui.assist.HighLighter;
import com.sytedor.dialer.ui.assist.TRes;
import com.sytedor.dialer.ui.viewholders.PlaceViews;
import com.sytedor.fridaybase.utils.DialerPlace;
import com.google.android.gms.maps.model.LatLng;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class PlaceSearchAdapter extends DexBaseAdapter {
	
	Drawable STAR;
	AppSettings mAppSettings;
	PlaceLoader.ResultHolder mData;
	HighLighter mHighLighter;
	/**
	 * Unit read from AppSettings. refresh reloads it and redraws only when it changed.
	 */
	boolean SHOWALL = false;
	final int HEADER_ID = 621;
	private int UNIT;
	private boolean mEnable;
	private LayoutInflater mInflater;
	
	public PlaceSearchAdapter(Context context , boolean enable) {
		super(context);
		mInflater = LayoutInflater.from(context);
		mEnable = enable;
		mHighLighter = HighLighter.getIntance(context);
		mAppSettings = new AppSettings(context);
		UNIT = mAppSettings.getPreferedUnit();
	}
	
	@Override
	public void destroy() {
		super.destroy();
	}
	
	public void refresh() {
		int t = mAppSettings.getPreferedUnit();
		if (t != UNIT) {
			UNIT = t;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * mutate gives this row its own drawable state, so the colour filter does not tint other users
	 * of the same resource. A new star is made for every inflated row.
	 */
	private Drawable getStarDrawable() {
		STAR = mContext.getResources().getDrawable(R.drawable.dapp_contactbadge_star).mutate();
		STAR.setColorFilter(mContext.getResources().getColor(TRes.getInstance(mContext).COLOR_ICON_DEF),
				PorterDuff.Mode.SRC_IN);
		STAR.setBounds(0, 0, STAR.getIntrinsicWidth(), STAR.getIntrinsicHeight());
		return STAR;
	}
	
	/**
	 * ResultHolder does not override equals, so only the same instance is skipped. The old holder
	 * is cleared before the swap.
	 */
	public void changeData(PlaceLoader.ResultHolder data) {
		if (data == null || !data.equals(mData)) {
            if (mData != null) {
            	mData.clear();
            }
            mData = data;
            if (data != null) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }	
	}

	public void setEnable(boolean enable) {
		mEnable = enable;
		notifyDataSetChanged();
	}
	
	public String getQuery() {
		return mData == null ? null : mData.query;
	}
	
	/**
	 * Shows no rows while disabled or before any data is set.
	 */
	@Override
	public int getCount() {
		if (mEnable && mData != null) {
			return mData.results.size();
		} else {
			return 0;
		}
	}
	
	@Override
	public DialerPlace getItem(int position) {
		return mData.results.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean showScroller(int position) {
		return false;
	}
	
	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		View v = null;
		// Only views tagged with a PlaceViews holder are reused. Others are inflated again with
		// listeners attached.
		if (cv != null && cv.getTag() instanceof PlaceViews) {
			v = cv;
		} else {
			v = mInflater.inflate(R.layout.rc_placeitem, parent, false);
			PlaceViews vs = PlaceViews.fromView(v);
			vs.primaryActionView.setOnClickListener(mClick);
			vs.secondaryActionView.setOnClickListener(mSecondaryClick);
			vs.number.setCompoundDrawablesWithIntrinsicBounds(null, null, getStarDrawable(), null);
			v.setTag(vs);
		}
		DialerPlace item = getItem(position);
		bindPlaceView((PlaceViews)v.getTag(), item, position);
		return v;
	}
	
	private View.OnClickListener mClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				PlaceViews vs = (PlaceViews) v.getTag();
				DialerPlace item = getItem((Integer) vs.secondaryActionView.getTag());
				IDialerAction iAction = (IDialerAction) mContext;
				iAction.call(item.mPhoneNumberIntnl);
				new PlaceNameCacher(mContext).store(item.mPlace, item.mPhoneNumberIntnl);
			} catch (Exception e) { }	
		}
	};
	
	private View.OnClickListener mSecondaryClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DialerPlace item = getItem((Integer)v.getTag());
			if (item.mLatLng != null) {
				try {
					Uri uri = Uri.parse("geo:0,0?q="+item.mLatLng.latitude+","+item.mLatLng.longitude+"("+item.mPlace+")");
					Intent intent = new Intent(Intent.ACTION_VIEW , uri);
					mContext.startActivity(intent);
				} catch(Exception e) {}
			}
		}
	};
	
	private void bindPlaceView(PlaceViews vs, DialerPlace item , int position) {
		vs.name.setText(item.mPlace , TextView.BufferType.SPANNABLE );
		vs.number.setText(item.mPhoneNumberIntnl);
		vs.address.setText(item.mAddres);
		UrlImageViewHelper.setUrlDrawable(vs.image, item.mImageUrl , R.drawable.dapp_bg_shortcut_lt);
		vs.secondaryActionView.setTag(position);
		
		// When a rating is present, vs.number shows it with one decimal, for example 4.36 becomes
		// "4.4".
		if (item.mRating != -1) {
			vs.number.setVisibility(View.VISIBLE);
			vs.number.setText(String.format("%.1f", item.mRating));
		} else {
			vs.number.setVisibility(View.GONE);
		}
		// dist is in metres. Example: 2500 m shows as "2.5" km, or as 2500 / 1609.34 ≈ 1.55, which
		// is "1.6" miles.
		float dist = distanceBetween(mData.mLatLng, item.mLatLng);
		if (dist != -1) {
			// 1 selects kilometres, anything else miles
			if (UNIT == 1) {
				vs.secondaryActionView.setText(String.format("%.1f "+mContext.getString(R.string.sfc_kms), dist/1000));
			} else {
				vs.secondaryActionView.setText(String.format("%.1f "+mContext.getString(R.string.sfc_miles), dist/1609.34));
			}
		} else {
			vs.secondaryActionView.setText("");
		}
		
		// The name was set as SPANNABLE above, which makes this cast valid. Highlighting marks the
		// parts of the name that match the query.
		mHighLighter.highlightNameFromName((Spannable) vs.name.getText(), mData.query);
	}
	
	/**
	 * Returns the distance in metres from results[0] of Location.distanceBetween. Returns -1 when
	 * either point is null, which a real distance can never be.
	 */
	public static float distanceBetween(LatLng from , LatLng to) {
		if (from != null && to != null) {
			float[] results = new float[3];
			Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
			return results[0];
		}
		return -1;
	}
	
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
}
