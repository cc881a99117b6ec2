// Stand-in for the Konotor in-app chat SDK, which cannot be had here.
package com.tordemex.ui;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.tordemex.konotor.access.K;

/**
 * The chat's attach menu: item 1 "Take a photo", item 2 "Choose from gallery". The chosen item's id
 * goes to the listener.
 */
public class OptionsMenu {
	public interface OptionListener {
		void onOptionSelected(int itemId);
	}

	private final Context mContext;
	private final OptionListener mListener;

	public OptionsMenu(Context context, OptionListener listener) {
		mContext = context;
		mListener = listener;
	}

	public void show(View anchor) {
		PopupMenu popup = new PopupMenu(mContext, anchor);
		popup.getMenu().add(0, 1, 0, K.string.option_camera);
		popup.getMenu().add(0, 2, 1, K.string.option_gallery);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				mListener.onOptionSelected(item.getItemId());
				return true;
			}
		});
		popup.show();
	}
}
