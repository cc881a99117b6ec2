/*
 * Lists all notes by merging a NotesAdapter with a TitleAdapter that shows a single "no content"
 * row. A NotesLoader started through the LoaderManager delivers the grouped notes; onLoadFinished
 * passes them to the notes adapter and enables the empty row only when there are none. The merged
 * adapter becomes the list adapter once the activity is created, and both the loader and the
 * adapter are torn down in onDestroy.
 */
package com.sytedor.dialer.ui.subfeature;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;

import com.sytedor.adapter.DexBaseAdapter;
import com.sytedor.adapter.MergeAdapter;
import com.sytedor.adapter.TitleAdapter;
import com.sytedor.dialer.DialappBaseListFragment;
import com.sytedor.dialer.R;
import com.sytedor.dialer.ui.viewholders.EmptyViews;

import java.util.List;

public class NotesFragment extends DialappBaseListFragment {
	
	public static final int SHOW_ALL = 91;
	
	/**
	 * Loader id within this fragment's LoaderManager; it shares the value 91 with SHOW_ALL.
	 */
	public final static int LOADER_NOTES = 91;
	
	public static final String EXTRA_SCREEN = "ashow";
	
	
	NotesAdapter mNotesAdapter;
	
	TitleAdapter mEmptyAdapter;
	
	MergeAdapter mAdapter;
	
	
	/**
	 * Created at field initialization, so it already exists when onCreate calls initLoader.
	 */
	NoteDataLoader mLoader = new NoteDataLoader();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The loader is initialized before the adapters exist, which is why onLoadFinished checks
		// each adapter for null.
		getLoaderManager().initLoader(LOADER_NOTES, null, mLoader);
		
		mAdapter = new MergeAdapter(getActivity());
		mNotesAdapter = new NotesAdapter(getActivity(), false);
		// mVgen is a field initializer, so it is already set when this line runs.
		mEmptyAdapter = new TitleAdapter(getActivity(), 1, mVgen,false);
		mAdapter.addAdapter(mNotesAdapter);
		mAdapter.addAdapter(mEmptyAdapter);
		
		
		super.onCreate(savedInstanceState);
	}

	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    getListView().setDivider(null);
	    getListView().setSelector(android.R.color.transparent);
	    // The divider and selector are set before the adapter is attached.
	    setListAdapter(mAdapter);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Builds the empty-state row from the empty_suggestion layout with the no_content text.
	 */
	DexBaseAdapter.ViewGenerator mVgen = new DexBaseAdapter.ViewGenerator() {
		@Override
		public View createView(int postion) {
			
			View v = View.inflate(getActivity(),	R.layout.empty_suggestion,null);
			EmptyViews vs = EmptyViews.fromView(v);
			vs.text.setText(R.string.no_content);
			
			return v;
		}
	};
	



	@Override
	public void onDestroy() {
		// Destroys the loader before tearing down the merged adapter.
		getLoaderManager().destroyLoader(LOADER_NOTES);
		if (mAdapter != null) {
			mAdapter.destroy();
		}
		super.onDestroy();
	}




	class NoteDataLoader implements LoaderManager.LoaderCallbacks<List<NoteGroup>> {

		@Override
		public Loader<List<NoteGroup>> onCreateLoader(int id, Bundle args) {
			return new NotesLoader(getActivity());
		}

		@Override
		public void onLoaderReset(Loader<List<NoteGroup>> log) {
		}

		@Override
		public void onLoadFinished(Loader<List<NoteGroup>> log,List<NoteGroup> data) {
			if (mNotesAdapter != null) {
				mNotesAdapter.changeData(data);
			}
			if (mEmptyAdapter != null) {
				// Null data counts as zero, so a missing result also shows the empty row.
				int count = data == null ? 0 : data.size();
				mEmptyAdapter.setEnabled(count==0 ? true : false);
			}
		}
	}

}
