/*
 * Lays out a 3x4 phone keypad in which keys 2 to 9 can flip between digit buttons and speed-dial
 * tiles. init builds the twelve keys and registers this view with the speed-dial helper and the
 * contact cache. It also routes every click and long click through onClick and onLongClick, which
 * resolve the key's id and pass it with the current mode to the ButtonPress listener. switchMode
 * sets the mode and flips the switchers, staggered through the Handler when animated, and entering
 * QUICK rebinds each tile's number, name and photo. setHandler is needed before any animated
 * switch, and destroy undoes the two registrations.
 */
package com.sytedor.customviews;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.ContactPhotoManager;
import com.sytedor.dialer.assist.SpeedDialHelper_;
import com.sytedor.dialer.ui.subfeature.SpeedtItem;
import com.sytedor.dialer.utils.DialerUtils;

import java.util.Locale;

public class DialPadLayout extends ViewGroup implements View.OnLongClickListener,
		View.OnClickListener, SpeedDialHelper_.SpeedDialChangeListener,
		ContactInfoCache.ContactCacheListener {

	private Handler mHandler;

	/**
	 * May be null; presses then only update mLastSelected.
	 */
	private ButtonPress mListener;

	/**
	 * Off by default, so switchMode refuses QUICK until setSpeedDialEnabled(true) is called.
	 */
	boolean mEnableSpeeddial = false;

	DialButtonSwitcher mTwo, mThree, mFour, mFive, mSix, mSeven, mEight, mNine;
	DialpadImageButton mOne, mStar, mZero, mPound;

	/**
	 * Label for empty tiles: the resource string upper-cased in the default locale, computed once
	 * in each constructor.
	 */
	private final String ADD;

	Modes mCurrentMode;

	SpeedDialHelper_ mSDhelper;

	ContactPhotoManager mContactPhotoManager;

	ContactInfoCache mContactInfoCache;

	/**
	 * Id of the last key clicked or long-clicked; stays -1 until a press, and is -1 when the
	 * pressed view could not be resolved.
	 */
	int mLastSelected = -1;

	// Order in which the keys switch, keyed by the pressed digit (2..9)
	static final int[][][] mSequenceMap = new int[][][] {

	{ { 2 }, { 3, 6, 5, 4 }, { 7, 8, 9 } },

	{ { 3 }, { 2, 5, 6 }, { 9, 8, 7, 4 } },

	{ { 4 }, { 7, 8, 5, 2 }, { 3, 6, 9 } },

	{ { 5 }, { 2, 3, 6, 9, 8, 7, 4 } },

	{ { 6 }, { 9, 8, 5, 2, 3 }, { 4, 7 } },

	{ { 7 }, { 4, 5, 8 }, { 9, 6, 3, 2 } },

	{ { 8 }, { 7, 4, 5, 6, 9 }, { 3, 2 } },

	{ { 9 }, { 6, 5, 8 }, { 7, 4, 2, 3 } }

	};

	/**
	 * DIAL shows digit buttons on every key; QUICK shows speed-dial tiles on keys 2 to 9.
	 */
	public static enum Modes {

		QUICK, DIAL;

	}

	public DialPadLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ADD = getResources().getString(R.string.sfc_add).toUpperCase(Locale.getDefault());
		init(context);
	}

	public DialPadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ADD = getResources().getString(R.string.sfc_add).toUpperCase(Locale.getDefault());
		init(context);
	}

	public DialPadLayout(Context context) {
		super(context);
		ADD = getResources().getString(R.string.sfc_add).toUpperCase(Locale.getDefault());
		init(context);
	}

	public void init(Context context) {

		mSDhelper = new SpeedDialHelper_(context);
		mContactPhotoManager = ContactPhotoManager.getInstance(context);
		mContactInfoCache = ContactInfoCache.getInstance(context);

		// Both registrations stay active until destroy() is called.
		SpeedDialHelper_.registerListener(this);
		ContactInfoCache.getInstance(context).registerCacheListeners(this);

		setBackgroundResource(R.drawable.dialpad_background);

		mOne = new DialpadImageButton(context);
		mOne.setId(R.id.one);

		mStar = new DialpadImageButton(context);
		mStar.setId(R.id.star);

		mZero = new DialpadImageButton(context);
		mZero.setId(R.id.zero);
		
		mPound = new DialpadImageButton(context);
		mPound.setId(R.id.pound);

		mTwo = new DialButtonSwitcher(context);
		mTwo.setId(R.id.two);
		mTwo.setSdObject(new SpeedtItem(2));

		mThree = new DialButtonSwitcher(context);
		mThree.setId(R.id.three);
		mThree.setSdObject(new SpeedtItem(3));

		mFour = new DialButtonSwitcher(context);
		mFour.setId(R.id.four);
		mFour.setSdObject(new SpeedtItem(4));

		mFive = new DialButtonSwitcher(context);
		mFive.setId(R.id.five);
		mFive.setSdObject(new SpeedtItem(5));

		mSix = new DialButtonSwitcher(context);
		mSix.setId(R.id.six);
		mSix.setSdObject(new SpeedtItem(6));

		mSeven = new DialButtonSwitcher(context);
		mSeven.setId(R.id.seven);
		mSeven.setSdObject(new SpeedtItem(7));

		mEight = new DialButtonSwitcher(context);
		mEight.setId(R.id.eight);
		mEight.setSdObject(new SpeedtItem(8));

		mNine = new DialButtonSwitcher(context);
		mNine.setId(R.id.nine);
		mNine.setSdObject(new SpeedtItem(9));

		mOne.setImageResource(R.drawable.dial_num_1_wht);

		mStar.setImageResource(R.drawable.dial_num_star_wht);
		mZero.setImageResource(R.drawable.dial_num_0_wht);
		mPound.setImageResource(R.drawable.dial_num_pound_wht);

		mTwo.setImageResource(R.drawable.dial_num_2_wht);
		mThree.setImageResource(R.drawable.dial_num_3_wht);
		mFour.setImageResource(R.drawable.dial_num_4_wht);

		mFive.setImageResource(R.drawable.dial_num_5_wht);
		mSix.setImageResource(R.drawable.dial_num_6_wht);

		mSeven.setImageResource(R.drawable.dial_num_7_wht);
		mEight.setImageResource(R.drawable.dial_num_8_wht);
		mNine.setImageResource(R.drawable.dial_num_9_wht);

		// Add order is relied on elsewhere: children 0 to 8 are digits 1 to 9, so switchMode finds
		// digit d at child index d-1. Star, zero and pound follow at indexes 9 to 11.
		addView(mOne);
		addView(mTwo);
		addView(mThree);
		addView(mFour);
		addView(mFive);
		addView(mSix);
		addView(mSeven);
		addView(mEight);
		addView(mNine);

		addView(mStar);
		addView(mZero);
		addView(mPound);

		// Inside switchers, the digit button gets both listeners but the tile only gets the click
		// listener, so long-pressing a tile is not forwarded.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof DialButtonSwitcher) {
				((DialButtonSwitcher) child).getDialButton()
						.setOnClickListener(this);
				((DialButtonSwitcher) child).getDialButton()
						.setOnLongClickListener(this);
				((DialButtonSwitcher) child).getSpeedView()
						.setOnClickListener(this);

			} else if (child instanceof DialpadImageButton) {
				child.setOnClickListener(this);
				child.setOnLongClickListener(this);

			}
		}
		mCurrentMode = Modes.DIAL;
	}

	public void destroy() {
		SpeedDialHelper_.unRegisterListener(this);
		ContactInfoCache.getInstance(getContext()).unRegisterCacheListeners(
				this);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setListener(ButtonPress listener) {
		mListener = listener;
	}

	/**
	 * numId is the pressed key's view id, which is the switcher's id for keys 2 to 9, or -1.
	 */
	public static interface ButtonPress {

		public void onClick(int numId, Modes currentMode);

		public boolean onLongClick(int numId, Modes currentMode);

	}

	public DialPadLayout.Modes getCurrentMode() {
		return mCurrentMode;
	}

	/**
	 * Returns false and changes nothing when QUICK is requested while speed dial is disabled. When
	 * animated, id picks the ripple order: DialerUtils.getKey turns it into a digit and the
	 * matching row of mSequenceMap is used. If getKey gives -1, each child is instead delayed by
	 * 100 ms times its index.
	 */
	public boolean switchMode(final Modes mode, boolean animation, int id) {

		if (!mEnableSpeeddial && mode == Modes.QUICK) {
			return false;
		}

		mCurrentMode = mode;

		int cnt = getChildCount();

		if (animation) {

			int first = DialerUtils.getKey(id);
			int[][] map = null;

			if (first == -1) {
				map = null;
			} else {
				// Rows start at digit 2, so any value of first other than -1 or 2 to 9 would index
				// outside the eight rows.
				map = mSequenceMap[first - 2];
			}
			if (map == null) {
				for (int i = 0; i < cnt; i++) {
					View child = getChildAt(i);
					animateChild(child, mode, animation, 100 * i);
				}
			} else {
				// Each key in a group fires 50 ms after the previous one, and a further 50 ms
				// separates groups. For key 5, key 5 fires at 0 ms, then 2, 3, 6, 9, 8, 7 and 4
				// fire from 100 ms to 400 ms.
				long tsp = 0;
				for (int i = 0; i < map.length; i++) {
					for (int j = 0; j < map[i].length; j++) {
						// Digit d sits at child index d-1, following the addView order in init.
						View imageButton = getChildAt(map[i][j] - 1);
						animateChild(imageButton, mode, animation, tsp);
						tsp += 50;
					}
					tsp += 50;
				}
			}
		} else {
			// Without animation every switcher flips at once, and plain buttons are left alone.
			for (int i = 0; i < cnt; i++) {
				View child = getChildAt(i);
				if (child instanceof DialButtonSwitcher) {
					if (mode == Modes.DIAL) {
						((DialButtonSwitcher) child).showQuickView(false);
					} else if (mode == Modes.QUICK) {
						((DialButtonSwitcher) child).showQuickView(true);
					}
				}
			}
		}
		// Tiles are rebound on each switch into QUICK, so they show the currently stored numbers.
		if (mode == Modes.QUICK) {
			bindSpeedViews();
		}
		return true;
	}

	/**
	 * Only switchers react; plain buttons fall through untouched. When a delayed runnable fires,
	 * it checks mCurrentMode again. A newer switchMode call therefore cancels pending flips from
	 * an older one, and the isQuickShown check skips children already showing the wanted view.
	 */
	private void animateChild(View child, final Modes mode,
			boolean animation, long tsp) {
		if (child instanceof DialButtonSwitcher) {
			final DialButtonSwitcher dbs = (DialButtonSwitcher) child;
			if (mode == Modes.DIAL) {
				if (animation) {
					// mHandler must be set by this point, or the animated path fails.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (dbs.isQuickShown()
									&& mCurrentMode == Modes.DIAL)
								dbs.showQuickView(false);

						}
					}, tsp);
				} else {
					if (dbs.isQuickShown() && mCurrentMode == Modes.DIAL)
						dbs.showQuickView(false);
				}
			} else if (mode == Modes.QUICK) {
				if (animation) {
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!dbs.isQuickShown()
									&& mCurrentMode == Modes.QUICK)
								dbs.showQuickView(true);

						}
					}, tsp);
				} else {
					if (!dbs.isQuickShown() && mCurrentMode == Modes.QUICK)
						dbs.showQuickView(true);
				}
			}

		}

	}

	/**
	 * Set in onMeasure but not read in the code shown.
	 */
	private int mWidth, mHeight;

	/**
	 * Splits the view into 3 columns and 4 rows using integer division. The right column and
	 * bottom row stretch to the full width and height, so they absorb any leftover pixels. For a
	 * width of 1000, the columns start at 0, 333 and 666, and the last one spans 666 to 1000.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int height = getHeight();
		int width = getWidth();

		int cellHeight = height / 4;
		int cellWidth = width / 3;

		mOne.layout(0, 0, cellWidth, cellHeight);
		mTwo.layout(cellWidth, 0, 2 * cellWidth, cellHeight);
		mThree.layout(2 * cellWidth, 0, width, cellHeight);

		mFour.layout(0, cellHeight, cellWidth, 2 * cellHeight);
		mFive.layout(cellWidth, cellHeight, 2 * cellWidth, 2 * cellHeight);
		mSix.layout(2 * cellWidth, cellHeight, width, 2 * cellHeight);

		mSeven.layout(0, 2 * cellHeight, cellWidth, 3 * cellHeight);
		mEight.layout(cellWidth, 2 * cellHeight, 2 * cellWidth, 3 * cellHeight);
		mNine.layout(2 * cellWidth, 2 * cellHeight, width, 3 * cellHeight);

		mStar.layout(0, 3 * cellHeight, cellWidth, height);
		mZero.layout(cellWidth, 3 * cellHeight, 2 * cellWidth, height);
		mPound.layout(2 * cellWidth, 3 * cellHeight, width, height);
	}

	/**
	 * Each child is measured at exactly a third of the width and a quarter of the height. The
	 * layout takes the parent's offered sizes whatever their spec mode.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);

		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			view.measure(MeasureSpec.makeMeasureSpec(mWidth / 3,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					mHeight / 4, MeasureSpec.EXACTLY));
		}

		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));

	}

	@Override
	public void onClick(View v) {
		int id = -1;

		// A view inside a switcher reports the switcher's id, so a key's digit button and tile
		// give the same id. Any other view gives -1.
		if (v.getParent() instanceof DialButtonSwitcher) {
			id = ((View) v.getParent()).getId();
		} else if (v instanceof DialpadImageButton) {
			id = v.getId();
		}
		mLastSelected = id;
		if (mListener != null) {
			mListener.onClick(id, mCurrentMode);
		}
	}

	@Override
	public boolean onLongClick(View v) {

		int id = -1;

		if (v.getParent() instanceof DialButtonSwitcher) {
			id = ((View) v.getParent()).getId();
		} else if (v instanceof DialpadImageButton) {
			id = v.getId();
		}

		mLastSelected = id;

		return mListener != null ? mListener.onLongClick(id, mCurrentMode)
				: false;
	}

	/**
	 * Runs for every switcher even in DIAL mode. It looks up the stored number for the switcher's
	 * key and caches it on the item. With no number, the tile shows the add label and add icon.
	 * With a number but no contact entry, it shows only the number and a default photo with no
	 * overlay. With a contact entry, it shows the name, the number, the contact photo, and a guest
	 * overlay when the entry is pseudo.
	 */
	private void bindSpeedViews() {

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof DialButtonSwitcher) {
				DialButtonSwitcher dbs = ((DialButtonSwitcher) child);
				SpeedtItem sdo = dbs.getSdObject();
				String number = mSDhelper.getNumber(sdo.getKey());
				sdo.setNumber(number);
				View view = dbs.getSpeedView();

				TextView txt1 = (TextView) view.findViewById(R.id.sd_text1);
				TextView txt2 = (TextView) view.findViewById(R.id.sd_text2);
				OverlayedImageView iv = (OverlayedImageView) view
						.findViewById(R.id.sd_image);

				if (number == null) {
					txt1.setText(ADD);
					txt1.setVisibility(View.VISIBLE);

					txt2.setVisibility(View.GONE);
					iv.setImageResource(R.drawable.ic_action_addquick);

				} else {
					ContactInfoCache.ContactInfo info = mContactInfoCache
							.getContactInfo(number);
					// Without contact info the name line is hidden and the photo loaded with id
					// -1, with no overlay.
					if (info == null) {
						txt1.setVisibility(View.GONE);
						mContactPhotoManager
								.loadPhoto(iv, -1, false, true);
						iv.setOverLayResId(-1);
					} else {
						txt1.setText(info.name);
						txt1.setVisibility(View.VISIBLE);
						long photo_id = 0;
						if (info != null) {
							photo_id = info.photo_id;
						} else {
							photo_id = mContactInfoCache.getPhotoId(number);
						}

						boolean isPseudo = false;
						if (info != null) {
							isPseudo = info.isPseudo;
						} else {
							isPseudo = mContactInfoCache.isPseudo(number);
						}
						mContactPhotoManager
								.loadPhoto(iv, photo_id, false, false);
						iv.setOverLayResId(isPseudo ? R.drawable.ic_guest_overlay
								: -1);
					}
					txt2.setVisibility(View.VISIBLE);
					txt2.setText(number);
				}
			}
		}
	}

	/**
	 * Disabling while in QUICK switches back to DIAL, animated with no origin key, so children
	 * flip 100 ms apart by index; this needs mHandler.
	 */
	public void setSpeedDialEnabled(boolean enable) {
		mEnableSpeeddial = enable;
		if (!mEnableSpeeddial) {
			if (mCurrentMode == Modes.QUICK) {
				switchMode(Modes.DIAL, true, -1);
			}
		}
	}

	/**
	 * Contact data changed, so tile names and photos are refreshed.
	 */
	@Override
	public void onCacheChanged() {
		bindSpeedViews();
	}

	/**
	 * Any speed-dial change rebinds every tile, not just the one for key.
	 */
	@Override
	public void onChange(int key) {
		bindSpeedViews();

	}

}
