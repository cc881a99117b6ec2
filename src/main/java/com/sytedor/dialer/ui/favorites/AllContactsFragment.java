/*
 * Shows contacts in one of two modes chosen by the "ashow" argument: every phone number of visible
 * contacts, or starred contacts as tiles above frequently contacted numbers. onCreate picks the
 * mode and starts its loaders. onActivityCreated builds the merged list adapter and the scroll
 * index. onLoadFinished then hands each loaded cursor to the adapter for its loader id.
 */
package com.sytedor.dialer.ui.favorites;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.adapter.MergeAdapter;
import com.sytedor.adapter.TitleAdapter;
import com.sytedor.customviews.IndexView;
import com.sytedor.dialer.DialappBaseListFragment;
import com.sytedor.dialer.R;
import com.sytedor.dialer.ui.AllContactsActivity;
import com.sytedor.dialer.ui.viewholders.ListHeaderItemViews;
import com.sytedor.dialer.utils.LoadFonts;

import java.util.Locale;

public class AllContactsFragment extends DialappBaseListFragment
		implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * LOADER_FAV_CONTACT has no branch of its own in onCreateLoader or onLoadFinished; the final
	 * else branch of each serves it.
	 */
	public static final int LOADER_ALLCONTACTS = 71;
	public static final int LOADER_FAVORITES = 72;
	public static final int LOADER_FAV_CONTACT = 74;
	public static final int LOADER_FREQUENTS = 73;
	MergeAdapter mAdapter;
	ContactAdapter mFavAdapter;
	ContactAdapter mFreqAdapter;
	AlphabetIndexHelper mAlphabetIndexHelper = null;
	TileAdapter mTileAdapter;
	public static final int SHOW_ALL = 71;
	public static final int SHOW_FAV = 72;
	public int mWhich = SHOW_ALL;
	public static final String EXTRA_SCREEN = "ashow";
	IndexView mIndexView;
	IndexedContactAdapter mIndexedContactAdapter;

	/**
	 * Both are set in onCreate: fast scroll only for SHOW_ALL, and English when the default
	 * language starts with "en". Together they choose the index style in onActivityCreated.
	 */
	public boolean SHOWFASTSCROLL = true;
	public boolean ISENGLISH = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// With no arguments the exception is swallowed and mWhich stays SHOW_ALL. Arguments
		// lacking the key give 0, which starts the favorites loaders here but only the plain
		// frequent list in onActivityCreated.
		try {
			mWhich = getArguments().getInt(EXTRA_SCREEN);
		} catch (Exception e) {
		}
		if (mWhich == SHOW_ALL) {
			SHOWFASTSCROLL = true;
			final String lng = Locale.getDefault().getLanguage();
			ISENGLISH = lng == null ? false : lng.startsWith("en");
			getLoaderManager().initLoader(LOADER_ALLCONTACTS, null, this);
		} else {
			SHOWFASTSCROLL = false;
			// Favorites need two loaders: starred contacts for the tiles and frequently contacted
			// numbers for the list below them.
			getLoaderManager().initLoader(LOADER_FAV_CONTACT, null, this);
			getLoaderManager().initLoader(LOADER_FREQUENTS, null, this);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frame_allcontacts, container, false);
	}

	@Override
	public void onDestroy() {
		if (mWhich == SHOW_ALL) {
			getLoaderManager().destroyLoader(LOADER_ALLCONTACTS);
		} else {
			getLoaderManager().destroyLoader(LOADER_FAV_CONTACT);
			getLoaderManager().destroyLoader(LOADER_FREQUENTS);
		}
		if (mAdapter != null)
			mAdapter.destroy();
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mAdapter = new MergeAdapter(getActivity());
		final ListView lv = getListView();
		lv.setDividerHeight(0);
		mIndexView = ((IndexView) getView().findViewById(R.id.indexview));
		// Adapters are appended in display order: starred tiles, then a "Frequent" header row from
		// mVgen, then frequent numbers. Any other mode value shows only the frequent list in
		// Mode.NORMAL.
		if (mWhich == SHOW_ALL) {
			mIndexedContactAdapter = new IndexedContactAdapter(getActivity(), null, ISENGLISH);
			mAdapter.addAdapter(mIndexedContactAdapter);
		} else if (mWhich == SHOW_FAV) {
			mTileAdapter = new TileAdapter(getActivity(), null);
			mFreqAdapter = new ContactAdapter(getActivity(), null,
					ContactViewBinder.Mode.NORMAL_NOHEADER, true, null);
			mAdapter.addAdapter(mTileAdapter);
			mAdapter.addAdapter(new TitleAdapter(getActivity(), 1, mVgen, true));
			mAdapter.addAdapter(mFreqAdapter);
		} else {
			mFreqAdapter = new ContactAdapter(getActivity(), null, ContactViewBinder.Mode.NORMAL, true,
					null);
			mAdapter.addAdapter(mFreqAdapter);
		}
		// English gets the custom IndexView with a letter overlay, with the built-in fast scroller
		// and scrollbar turned off. Other locales hide the IndexView and keep the platform fast
		// scroller always visible.
		if (SHOWFASTSCROLL) {
			if (ISENGLISH) {
				mIndexView.setVisibility(View.VISIBLE);
				mIndexView.setOnIndexTouchListener(mOnIndexTouchListener);

				mAlphabetIndexHelper = new AlphabetIndexHelper((TextView) getView()
						.findViewById(R.id.txt_alphabet_indexer));
				lv.setFastScrollEnabled(false);
				lv.setVerticalScrollBarEnabled(false);
			} else {
				mIndexView.setVisibility(View.GONE);
				lv.setFastScrollEnabled(true);
				lv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				lv.setFastScrollAlwaysVisible(true);
				lv.setVerticalScrollBarEnabled(true);
			}
		} else {
			mIndexView.setVisibility(View.GONE);
		}
		setListAdapter(mAdapter);
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void setTypeFace(LoadFonts f) {
		// Both targets may be null: mIndexView before onActivityCreated, and the helper outside
		// the English index. The overlay letter uses the LoadFonts singleton's primary font in
		// bold, not f.
		if (mIndexView != null)
			mIndexView.setTypeFace(f.getPrimary());
		if (mAlphabetIndexHelper != null)
			mAlphabetIndexHelper.indexTextView.setTypeface(LoadFonts
					.getInstance(getActivity()).getPrimary(), Typeface.BOLD);
		super.setTypeFace(f);
	}

	/**
	 * Registered only for the English index, where the helper and mIndexedContactAdapter both
	 * exist. Each event selects the first list position of the touched section; down and move show
	 * the letter overlay, and up hides it. Exceptions are swallowed, so a failed lookup leaves the
	 * list in place.
	 */
	private IndexView.OnIndexTouchListener mOnIndexTouchListener = new IndexView.OnIndexTouchListener() {

		@Override
		public void onUp(int index, String indexVal) {
			if (SHOWFASTSCROLL) {
				try {
					mAlphabetIndexHelper.hideIndex();
					int pos = mIndexedContactAdapter.getPositionForSection(index);
					getListView().setSelection(pos);
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onMove(int index, String indexVal) {
			if (SHOWFASTSCROLL) {
				try {
					mAlphabetIndexHelper.showIndex(indexVal);
					int pos = mIndexedContactAdapter.getPositionForSection(index);
					getListView().setSelection(pos);
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onDown(int index, String indexVal) {
			// A new touch also closes open swipe menus, which needs an AllContactsActivity host;
			// if that cast fails, the jump has already happened.
			if (SHOWFASTSCROLL) {
				try {
					mAlphabetIndexHelper.showIndex(indexVal);
					int pos = mIndexedContactAdapter.getPositionForSection(index);
					getListView().setSelection(pos);
					((AllContactsActivity) getActivity()).hideAllSwipeItems();
				} catch (Exception e) {
				}
			}
		}
	};

	class AlphabetIndexHelper {
		TextView indexTextView;
		boolean isVisible = false;

		public AlphabetIndexHelper(TextView view) {
			indexTextView = view;
		}

		public void showIndex(String index) {
			indexTextView.setText(index);
			indexTextView.setVisibility(View.VISIBLE);
			isVisible = true;
		}

		public void hideIndex() {
			if (isVisible) {
				indexTextView.setVisibility(View.GONE);
				isVisible = false;
			}
		}
	}

	/**
	 * Matches the TitleAdapter built with position 1: only that position gets a header view,
	 * titled from R.string.sg_T_contacts with "Frequent". Every other position returns null.
	 */
	DexBaseAdapter.ViewGenerator mVgen = new DexBaseAdapter.ViewGenerator() {
		@Override
		public View createView(int position) {
			View v = null;
			if (position == 1) {
				v = View.inflate(getActivity(), R.layout.listitem_header, null);
				ListHeaderItemViews vs = ListHeaderItemViews.fromView(v);
				vs.heading.setText(getString(R.string.sg_T_contacts, "Frequent"));
				vs.extra.setVisibility(View.GONE);
			}
			return v;
		}
	};

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		final Uri uri;
		final String selection;
		// Names sort in the locale's collation; only the frequents query overrides this, putting
		// the most contacted first.
		String SORT_ORDER = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		if (id == LOADER_ALLCONTACTS) {
			uri = Phone.CONTENT_URI;
			// Phone.CONTENT_URI yields one row per phone number, so a contact with two numbers
			// appears twice.
			selection = Phone.HAS_PHONE_NUMBER + " >= 1 AND in_visible_group = 1";
		} else if (id == LOADER_FAVORITES) {
			uri = Phone.CONTENT_URI;
			selection = Phone.HAS_PHONE_NUMBER + " >= 1 AND in_visible_group = 1 AND starred = 1";
		} else if (id == LOADER_FREQUENTS) {
			uri = Phone.CONTENT_URI;
			selection = Phone.HAS_PHONE_NUMBER + " >= 1 AND in_visible_group = 1 AND "
					+ Phone.TIMES_CONTACTED + " > 5";
			SORT_ORDER = Phone.TIMES_CONTACTED + " DESC";
		} else {
			// Serves LOADER_FAV_CONTACT: starred contacts with at least one number, one row per
			// contact, feeding the tiles.
			uri = Contacts.CONTENT_URI;
			selection = Contacts.STARRED + " == 1  AND " + Contacts.HAS_PHONE_NUMBER + " > 0";
			SORT_ORDER = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		}
		return new CursorLoader(getActivity(), uri, null, selection, null, SORT_ORDER);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The null checks skip adapters that the current mode never created.
		final int id = loader.getId();
		if (id == LOADER_ALLCONTACTS) {
			if (mIndexedContactAdapter != null) {
				mIndexedContactAdapter.changeCursor(data);
				// Sections are rebuilt from the new cursor, so the side index is refreshed on
				// every load.
				mIndexView.setSections(mIndexedContactAdapter.getSections());
			}
		} else if (id == LOADER_FAVORITES) {
			if (mFavAdapter != null)
				mFavAdapter.changeCursor(data);
		} else if (id == LOADER_FREQUENTS) {
			if (mFreqAdapter != null)
				mFreqAdapter.changeCursor(data);
		} else {
			if (mTileAdapter != null)
				mTileAdapter.changeCursor(data);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

}
