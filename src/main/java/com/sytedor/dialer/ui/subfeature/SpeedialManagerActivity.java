/*
 * Manages the nine speed-dial slots, each shown as a tile keyed 1 to 9 by the tag on its action
 * view. Tile one is fixed to voicemail and gets no click listeners. bindTileData fills tiles two
 * to nine from the number mHelper stores for each key, with name and photo taken from the contact
 * info cache. Any speed-dial change reported to mSDCListener and any contact cache change rebinds
 * all eight tiles. Both listeners are registered in onCreate and removed in onDestroy, while the
 * cache is started and stopped with onStart and onStop. Tapping a tile's primary action opens the
 * option dialog for that key, and its secondary action clears the slot.
 */
package com.sytedor.dialer.ui.subfeature;

import android.app.ActionBar;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.contactInfoCache.BaseContactInfoCache;
import com.sytedor.contactphotomanager.ContactPhotoManager;
import com.sytedor.contactphotomanager.IContactPhotoManager;
import com.sytedor.customviews.OverlayedImageView;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.SpeedDialHelper;
import com.sytedor.dialer.utils.DialerUtils;
import com.sytedor.fridaybase.db.PreferenceApp;

import java.util.Locale;

public class SpeedialManagerActivity extends SpeedialManagerBaseActivity implements View.OnClickListener,
		View.OnLongClickListener, BaseContactInfoCache.ContactCacheListener {

	IContactPhotoManager mContactPhotoManager;
	View mContainer;
	ContactInfoCache mContactInfoCache;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speeddial_manager);
		// Order matters: initUiVariables sets the fields and tile tags that the listeners and
		// bindData then use.
		initUiVariables();
		setUpActionbar();
		initListeners();
		bindData();
		try {
			// Any failure reading or applying the wallpaper is ignored so the screen still opens.
			applyWallpaper(getWallPaperPath(PreferenceApp.getInstance(mContext)));
		} catch(Exception e) {}
	}

	@Override
	protected void onStart() {
		mContactInfoCache.start();
		super.onStart();
	}

	@Override
	protected void onStop() {
		mContactInfoCache.stop();
		super.onStop();
	}
	
	private void initUiVariables() {

		mContactPhotoManager = ContactPhotoManager.getInstance(mContext);
		mContactInfoCache = ContactInfoCache.getInstance(mContext);
		mContainer = findViewById(R.id.sd_tile_container);

		// Tile one is disabled, its action view hidden and its label greyed, and it shows a
		// voicemail icon.
		mContainer.findViewById(R.id.one).setEnabled(false);
		mContainer.findViewById(R.id.one).findViewById(R.id.action).setVisibility(View.GONE);
		((TextView) mContainer.findViewById(R.id.one).findViewById(R.id.sd_id))
				.setTextColor(getResources().getColor(R.color.GrayText));
		((OverlayedImageView) mContainer.findViewById(R.id.one).findViewById(R.id.sd_image))
				.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		((OverlayedImageView) mContainer.findViewById(R.id.one).findViewById(R.id.sd_image))
				.setImageResource(R.drawable.ic_call_voicemail_holo_light);
		// Tags 1 to 9 on each tile's action view are the slot keys that onClick reads from the
		// clicked view's parent.
		mContainer.findViewById(R.id.one).findViewById(R.id.action).setTag(1);

		mContainer.findViewById(R.id.two).findViewById(R.id.action).setTag(2);
		mContainer.findViewById(R.id.three).findViewById(R.id.action).setTag(3);
		mContainer.findViewById(R.id.four).findViewById(R.id.action).setTag(4);
		mContainer.findViewById(R.id.five).findViewById(R.id.action).setTag(5);
		mContainer.findViewById(R.id.six).findViewById(R.id.action).setTag(6);
		mContainer.findViewById(R.id.seven).findViewById(R.id.action).setTag(7);
		mContainer.findViewById(R.id.eight).findViewById(R.id.action).setTag(8);
		mContainer.findViewById(R.id.nine).findViewById(R.id.action).setTag(9);

		((TextView) mContainer.findViewById(R.id.one).findViewById(R.id.sd_id)).setText(String.format(
				Locale.getDefault(), "%d", 1));
		((TextView) mContainer.findViewById(R.id.two).findViewById(R.id.sd_id)).setText(String.format(
				Locale.getDefault(), "%d", 2));
		((TextView) mContainer.findViewById(R.id.three).findViewById(R.id.sd_id)).setText(String.format(
				Locale.getDefault(), "%d", 3));
		((TextView) mContainer.findViewById(R.id.four).findViewById(R.id.sd_id)).setText(String.format(
				Locale.getDefault(), "%d", 4));
		((TextView) mContainer.findViewById(R.id.five).findViewById(R.id.sd_id)).setText(String.format(
				Locale.getDefault(), "%d", 5));
		((TextView) mContainer.findViewById(R.id.six).findViewById(R.id.sd_id)).setText(String.format(
				Locale.getDefault(), "%d", 6));
		((TextView) mContainer.findViewById(R.id.seven).findViewById(R.id.sd_id)).setText(String.format(
				Locale.getDefault(), "%d", 7));
		((TextView) mContainer.findViewById(R.id.eight).findViewById(R.id.sd_id)).setText(String.format(
				Locale.getDefault(), "%d", 8));
		((TextView) mContainer.findViewById(R.id.nine).findViewById(R.id.sd_id)).setText(String.format(
				Locale.getDefault(), "%d", 9));

		// Only tiles two to nine get listeners; this activity handles both primary and secondary
		// taps and tells them apart by view id.
		mContainer.findViewById(R.id.two).findViewById(R.id.sd_primary_action).setOnClickListener(this);
		mContainer.findViewById(R.id.three).findViewById(R.id.sd_primary_action).setOnClickListener(this);
		mContainer.findViewById(R.id.four).findViewById(R.id.sd_primary_action).setOnClickListener(this);
		mContainer.findViewById(R.id.five).findViewById(R.id.sd_primary_action).setOnClickListener(this);
		mContainer.findViewById(R.id.six).findViewById(R.id.sd_primary_action).setOnClickListener(this);
		mContainer.findViewById(R.id.seven).findViewById(R.id.sd_primary_action).setOnClickListener(this);
		mContainer.findViewById(R.id.eight).findViewById(R.id.sd_primary_action).setOnClickListener(this);
		mContainer.findViewById(R.id.nine).findViewById(R.id.sd_primary_action).setOnClickListener(this);

		mContainer.findViewById(R.id.two).findViewById(R.id.sd_secondary_action).setOnClickListener(this);
		mContainer.findViewById(R.id.three).findViewById(R.id.sd_secondary_action).setOnClickListener(this);
		mContainer.findViewById(R.id.four).findViewById(R.id.sd_secondary_action).setOnClickListener(this);
		mContainer.findViewById(R.id.five).findViewById(R.id.sd_secondary_action).setOnClickListener(this);
		mContainer.findViewById(R.id.six).findViewById(R.id.sd_secondary_action).setOnClickListener(this);
		mContainer.findViewById(R.id.seven).findViewById(R.id.sd_secondary_action).setOnClickListener(this);
		mContainer.findViewById(R.id.eight).findViewById(R.id.sd_secondary_action).setOnClickListener(this);
		mContainer.findViewById(R.id.nine).findViewById(R.id.sd_secondary_action).setOnClickListener(this);

	}

	private void setUpActionbar() {
		ActionBar ab = getActionBar();
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(getString(R.string.sgfc_manage_T, getString(R.string.sgfc_speeddial)));
		fixAbClickAreaIssue(ab);
	}

	private void initListeners() {
		// Both registrations are undone in onDestroy.
		SpeedDialHelper.registerListener(mSDCListener);
		ContactInfoCache.getInstance(mContext).registerCacheListeners(this);
	}

	private void bindData() {
		// Tile one is never rebound; it keeps the voicemail setup from initUiVariables.
		bindTileData(R.id.two);
		bindTileData(R.id.three);
		bindTileData(R.id.four);
		bindTileData(R.id.five);
		bindTileData(R.id.six);
		bindTileData(R.id.seven);
		bindTileData(R.id.eight);
		bindTileData(R.id.nine);
	}

	/**
	 * Ignores which key changed and rebinds every tile.
	 */
	SpeedDialHelper.SpeedDialChangeListener mSDCListener = new SpeedDialHelper.SpeedDialChangeListener() {

		@Override
		public void onChange(int key) {
			bindData();
		}
	};

	private void switchMode(boolean enable) {

	}

	private void bindTileData(int resid) {
		// Maps a tile view id to its slot key; -1 means the id has no key, and the tile is left
		// untouched.
		int key = DialerUtils.getKey(resid);
		if (key != -1) {
			View row = mContainer.findViewById(resid);
			String data = mHelper.getNumber(key);
			// A slot counts as set when the helper returns a number; null means empty.
			boolean on = (data != null);
			ContactInfo info = mContactInfoCache.getContactInfo(data);
			OverlayedImageView iv = (OverlayedImageView) row.findViewById(R.id.sd_image);
			if (on) {
				row.findViewById(R.id.sd_secondary_action).setVisibility(View.VISIBLE);
				row.findViewById(R.id.sd_name).setVisibility(View.VISIBLE);
				row.findViewById(R.id.sd_number).setVisibility(View.VISIBLE);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String name = null;
				// With cached contact info, the name, photo, pseudo flag and star come from it;
				// otherwise the raw number stands in for the name, and a placeholder photo is
				// requested with id -1.
				if (info != null) {
					name = info.name;
					long photo_id = -1;
					if (info != null) {
						photo_id = info.photo_id;
					} else {
						photo_id = mContactInfoCache.getPhotoId(data);
					}
					boolean isPseudo;
					if (info != null) {
						isPseudo = info.isPseudo;
					} else {
						isPseudo = mContactInfoCache.isPseudo(data);
					}
					mContactPhotoManager.loadPhoto(iv, photo_id, false, false);
					iv.setData(isPseudo, info.isStarred);
				} else {
					name = data;
					mContactPhotoManager.loadPhoto(iv, -1L, false, true);
					iv.setData(false, false);
				}
				((TextView) row.findViewById(R.id.sd_name)).setText(name);
				((TextView) row.findViewById(R.id.sd_number)).setText(data);
			} else {
				// INVISIBLE rather than GONE keeps the tile's layout size while the empty slot
				// shows an add icon.
				row.findViewById(R.id.sd_secondary_action).setVisibility(View.INVISIBLE);
				row.findViewById(R.id.sd_name).setVisibility(View.INVISIBLE);
				row.findViewById(R.id.sd_number).setVisibility(View.INVISIBLE);
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				iv.setData(false, false);
				iv.setImageResource(R.drawable.ic_action_add);
			}
		}
	}

	@Override
	protected void onDestroy() {
		SpeedDialHelper.unRegisterListener(mSDCListener);
		ContactInfoCache.getInstance(mContext).unRegisterCacheListeners(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.speeddial_manager_options, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean en = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
				getString(R.string.pk_feature_enablespeeddial), true);
		// The title follows the stored preference, which defaults to enabled, but the item is then
		// hidden, so this menu never offers the toggle.
		menu.findItem(R.id.menu_speed_enable_toggle).setTitle(en ? R.string.sfc_disable : R.string.sfc_enable);
		menu.findItem(R.id.menu_speed_enable_toggle).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation returns RESULT_OK and closes the screen.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.menu_speed_clearall:
			mHelper.clearAll();
			break;
		case R.id.menu_speed_enable_toggle:
			// Flips the stored flag, which defaults to true, and writes it synchronously with
			// commit.
			boolean enable = !PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
					getString(R.string.pk_feature_enablespeeddial), true);
			PreferenceManager
					.getDefaultSharedPreferences(mContext)
					.edit()
					.putBoolean(getString(R.string.pk_feature_enablespeeddial), enable)
					.commit();
			switchMode(enable);

			break;
		}
		// true is returned for every item, including unhandled ones.
		return true;
	}

	@Override
	public void onClick(View view) {
		int viewid = view.getId();
		// The key is the tag on the clicked view's parent, so sd_primary_action and
		// sd_secondary_action must be direct children of the tile's action view. For example,
		// tapping the secondary action on tile five reads 5 and stores null for that key, which
		// empties the slot.
		int key = (Integer) ((View) view.getParent()).getTag();
		switch (viewid) {
		case R.id.sd_secondary_action:
			mHelper.putNumber(key, null);
			break;
		case R.id.sd_primary_action:
			getOptionDialog(key).show();
			break;
		}
	}

	@Override
	public boolean onLongClick(View arg0) {
		// Returns false, so a long press is not consumed.
		return false;
	}

	@Override
	public void onCacheChanged() {
		// Cached names or photos may have changed, so all tiles are rebound.
		bindData();
	}
}
