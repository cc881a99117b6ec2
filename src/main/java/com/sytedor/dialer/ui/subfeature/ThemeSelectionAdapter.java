/*
 * Fills the theme selection grid. changeData swaps in a list together with the id of a theme that
 * has just been purchased. getView sizes each cell when it is inflated, resets its overlays, then
 * binds the ribbon and lock state for that theme's purchase status. The just-purchased theme plays
 * a one-time unlock animation, and mPurchasedRecent is cleared so later binds show the static
 * state. A tap on the cell or on its ribbon opens the preview through ThemeManagerActivity, so the
 * context must be that activity.
 */
package com.sytedor.dialer.ui.subfeature;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.dialer.R;
import com.sytedor.dialer.constants.Themes;
import com.sytedor.dialer.utils.DialerUtils;
import com.sytedor.dialer.utils.L;
import com.sytedor.dialer.utils.ThemeData;
import com.sytedor.dialer.utils.ThemeUtils;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class ThemeSelectionAdapter extends DexBaseAdapter{
	

	ArrayList<ThemeData> mThemes;
	LayoutInflater mInflater;
	String mDensityDpi;
	int mPurchasedRecent;

	public ThemeSelectionAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		mDensityDpi = ThemeUtils.getDPIString(context);		
	}
	
	/**
	 * A null list or one equal to the current list is ignored. Otherwise the previous list object
	 * is cleared in place before being replaced, so a caller that still holds it will see it
	 * empty.
	 */
	public void changeData(ArrayList<ThemeData> themes, int purchasedRecent){
		if((themes != null) && !(themes.equals(mThemes))){
			if(mThemes != null){
				mThemes.clear();				
			}
			mThemes = themes;
			mPurchasedRecent = purchasedRecent;			
			L.d("changeData purchased: "+mPurchasedRecent);
			if(themes != null){
				notifyDataSetChanged();
			}else{
				notifyDataSetInvalidated();
			}
		}
	}

	@Override
	public int getCount() {
		// Returns zero until the first non-null list arrives through changeData.
		return mThemes != null ? mThemes.size() : 0;
	}

	@Override
	public ThemeData getItem(int position) {
		return mThemes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View viewResult = convertView;
		if (viewResult == null) {
			viewResult = mInflater.inflate(R.layout.griditem_theme, parent,
					false);
			AbsListView.LayoutParams lparams = (AbsListView.LayoutParams) viewResult
					.getLayoutParams();
			int width = mContext.getResources().getDisplayMetrics().widthPixels;
			// Each cell is half the screen width minus two 10dp margins. For example, 1080 px at
			// density 3 gives 540 - 60 = 480, and the height is 480 * IMAGE_RATIO. This is set
			// only on inflation, because recycled views keep their layout params.
			int fullWidth = (int) (width/2 - 2*DialerUtils.convertDpToPixel(10, mContext));
			lparams.height = (int) (fullWidth*ThemeUtils.IMAGE_RATIO);
			// The listeners are attached once, on inflation. They find the item through the
			// position tag that is refreshed on every bind, so recycled views open the right
			// theme.
			viewResult.setOnClickListener(mOnClickListener);
			viewResult.findViewById(R.id.ribbon_griditem_theme).setOnClickListener(mSecondaryClick);			
		}

		ThemeData values = getItem(position);
		// Resetting before binding undoes overlays left on a recycled view, such as a shown lock
		// or a ribbon layout hidden by an earlier animation.
		resetDatas(viewResult, values);
		bindDatas(viewResult, values);
		
		viewResult.setTag(position);
		viewResult.findViewById(R.id.ribbon_griditem_theme).setTag(position);
		return viewResult;
	}
	
	public void resetDatas(View v, ThemeData obj){
		((ImageView) v.findViewById(R.id.img_griditem_theme))
			.setImageDrawable(null);
		v.findViewById(R.id.layout_ribbon_griditem_theme).setVisibility(View.GONE);
		v.findViewById(R.id.ribbon_griditem_theme).setVisibility(View.VISIBLE);
		v.findViewById(R.id.img_ribbon_griditem_theme).setVisibility(View.VISIBLE);
		v.findViewById(R.id.img_lock_griditem_theme).setVisibility(View.GONE);
	}
	
	public void bindDatas(final View v, ThemeData obj){
		ImageView imgView = (ImageView) v.findViewById(R.id.img_griditem_theme);
		
		// A purchased theme shows the ribbon layout and hides the lock. A purchasable but
		// unpurchased theme hides the ribbon layout and shows the lock. A theme that is not
		// purchasable hides both.
		if (obj.isPurchasable) {
			int id = obj.id;
			// mPurchasedRecent holds the id passed to changeData; only the first bind of that id
			// takes the animated branch.
			if (mPurchasedRecent != id) {
				if (obj.isPurchased) {
					v.findViewById(R.id.layout_ribbon_griditem_theme).setVisibility(
							View.VISIBLE);
					v.findViewById(R.id.ribbon_griditem_theme).setVisibility(View.VISIBLE);
					v.findViewById(R.id.img_ribbon_griditem_theme).setVisibility(View.VISIBLE);
					v.findViewById(R.id.img_lock_griditem_theme).setVisibility(View.GONE);
				}else{
					v.findViewById(R.id.layout_ribbon_griditem_theme).setVisibility(
							View.GONE);
					v.findViewById(R.id.ribbon_griditem_theme).setVisibility(View.VISIBLE);
					v.findViewById(R.id.img_ribbon_griditem_theme).setVisibility(View.VISIBLE);
					v.findViewById(R.id.img_lock_griditem_theme).setVisibility(View.VISIBLE);
				}
			} else {
				mPurchasedRecent = -1; // Animate the recent purchase only once
				L.d("Recent purchased: "+id);
				if(obj.isPurchased){
					v.findViewById(R.id.layout_ribbon_griditem_theme).setVisibility(
							View.VISIBLE);
					View lockView = v.findViewById(R.id.img_lock_griditem_theme);
					lockView.setVisibility(View.VISIBLE);

					L.d("Recent purchased: "+id+", starting animation");
					// The lock starts visible here so the animation can shrink it away from its
					// full size.
					doPurchaseAnimation(v, lockView);					
				}else{
					L.d("Recent purchased: "+id+", but not purchased");
					v.findViewById(R.id.layout_ribbon_griditem_theme).setVisibility(
							View.GONE);
					v.findViewById(R.id.ribbon_griditem_theme).setVisibility(View.VISIBLE);
					v.findViewById(R.id.img_ribbon_griditem_theme).setVisibility(View.VISIBLE);
					v.findViewById(R.id.img_lock_griditem_theme).setVisibility(View.VISIBLE);
				}
			}
		} else {
			v.findViewById(R.id.layout_ribbon_griditem_theme).setVisibility(
					View.GONE);
			v.findViewById(R.id.img_lock_griditem_theme).setVisibility(
					View.GONE);
		}

		// Image index 1 is the same first image the preview activity shows on its first page.
		String url = ThemeUtils.getThemeUrl(mDensityDpi, obj.id, 1);
		((TextView) v.findViewById(R.id.txt_griditem_theme))
				.setText(Themes.getName(obj.id));
		L.d("Theme url: "+url);
		UrlImageViewHelper.setUrlDrawable(imgView, url);
		
		
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Integer position set in getView.
			int position = (Integer) v.getTag();
			ThemeData themeData = getItem(position);
			((ThemeManagerActivity) mContext).startThemePreviewActivity(themeData);	
			
		}
	};
	
	private View.OnClickListener mSecondaryClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			ThemeData themeData = getItem(position);
			((ThemeManagerActivity) mContext).startThemePreviewActivity(themeData);	
		}
	};
	
	/**
	 * Waits for the system's long animation time before starting, which usually gives the lock
	 * view time to be laid out so its width and height are known. The ribbon image is then hidden,
	 * the ribbon layout fades in over 200 ms, and the lock shrinks and moves toward the corner
	 * over 1200 ms.
	 */
	private void doPurchaseAnimation(final View mainView, final View lockView){
		L.d("........doPurchaseAnimation........");
		lockView.postDelayed(new Runnable(){

			@Override
			public void run() {
				float ribbonImgR = DialerUtils.convertDpToPixel(42, mContext);
				float margin = DialerUtils.convertDpToPixel(15, mContext);
				
				// The lock width is halved in integer arithmetic before the margin is added. For
				// example, a 120 px lock with 15dp at density 2 (30 px) gives -60 + 30 = -30 px.
				final float transX = (-lockView.getWidth()/2 + margin);
				final float transY = (-lockView.getHeight()/2 + margin);
				
				mainView.findViewById(R.id.layout_ribbon_griditem_theme)
					.animate().alpha(0).setDuration(0).start();
				
				mainView.findViewById(R.id.img_ribbon_griditem_theme)
					.animate().alpha(0).setDuration(0).start();
				mainView.findViewById(R.id.img_ribbon_griditem_theme)
						.setVisibility(View.GONE);
				
				mainView.findViewById(R.id.layout_ribbon_griditem_theme)
					.setVisibility(View.VISIBLE);
				mainView.findViewById(R.id.layout_ribbon_griditem_theme)
					.animate().alpha(1).setDuration(200).start();
				
				// Both scale axes divide by the lock's height. For example, 42dp at density 2 is
				// 84 px, and 84 / 120 = 0.7.
				lockView.animate()
					.scaleX(ribbonImgR/lockView.getHeight())
					.scaleY(ribbonImgR/lockView.getHeight())
					.setDuration(1200)
					.setInterpolator(new DecelerateInterpolator())
					.translationX(transX)
					.translationY(transY)
					.setListener(new Animator.AnimatorListener(){

						@Override
						public void onAnimationStart(Animator animation) {}

						@Override
						public void onAnimationEnd(Animator animation) {
							mainView.findViewById(R.id.img_lock_griditem_theme)
								.setVisibility(View.GONE);
							// The listener is cleared before this instant reset. Otherwise the
							// reset animation would call onAnimationEnd again. The reset restores
							// scale and translation, so a recycled view shows the lock at its
							// normal size.
							mainView.findViewById(R.id.img_lock_griditem_theme)
								.animate()
								.setListener(null)
								.scaleY(1).scaleX(1)
								.translationX(0)
								.translationY(0)
								.setDuration(0).start();
							
							mainView.findViewById(R.id.img_ribbon_griditem_theme)
								.setVisibility(View.VISIBLE);
							mainView.findViewById(R.id.img_ribbon_griditem_theme)
								.animate()
								.alpha(1)
								.setDuration(0)
								.setInterpolator(new AccelerateInterpolator())
								.start();							
						}

						@Override
						public void onAnimationCancel(Animator animation) {}

						@Override
						public void onAnimationRepeat(Animator animation) {}
						
					});				
			}
			
		}, mContext.getResources().getInteger(android.R.integer.config_longAnimTime));
	}

	@Override
	public boolean showScroller(int position) {
		// Returns false for every position.
		return false;
	}
}
