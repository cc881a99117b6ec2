package com.sytedor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A one-row part of a list (a header, a footer or an empty note), built once by its
 * ViewGenerator; when disabled it has no row.
 */
public class TitleAdapter extends DexBaseAdapter {

	private final int mId;
	private final ViewGenerator mGenerator;
	private boolean mEnabled;
	private View mView;

	public TitleAdapter(Context context, int id, ViewGenerator generator, boolean enabled) {
		super(context);
		mId = id;
		mGenerator = generator;
		mEnabled = enabled;
	}

	public int getId() {
		return mId;
	}

	public void setEnabled(boolean enabled) {
		if (mEnabled != enabled) {
			mEnabled = enabled;
			notifyDataSetChanged();
		}
	}

	/**
	 * The part's row, built on first use.
	 */
	public View getView() {
		if (mView == null) {
			mView = mGenerator.createView(mId);
		}
		return mView;
	}

	@Override
	public int getCount() {
		return mEnabled ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView();
	}

	@Override
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}
}
