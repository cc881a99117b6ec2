/*
 * Shows contacts two per row as tiles, each with a name and a photo, taken from the ListItem pairs
 * that TileCursorAdapter builds. Each inflated row keeps its FavTileViews in the view tag and gets
 * two shared click listeners. bindView stores each tile's contact id in the tags of its action
 * views, so the listeners know which contact was tapped. A tap on a primary action queries the
 * contact's numbers and calls at once when there is a single or a primary number, and otherwise
 * opens a chooser dialog; a tap on a secondary action opens the contact.
 */
package com.sytedor.dialer.ui.favorites;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sytedor.contactphotomanager.ContactPhotoManager;
import com.sytedor.contactphotomanager.IContactPhotoManager;
import com.sytedor.contactphotomanager.UriUtils;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.IntentHelper;
import com.sytedor.dialer.ui.CustomDialog;

public class TileAdapter extends TileCursorAdapter {
	LayoutInflater mInflater;
	private final IContactPhotoManager mContactPhotoManager;

	public TileAdapter(Context context, Cursor cursor) {
		super(context, cursor);
		mInflater = LayoutInflater.from(context);

		mContactPhotoManager = ContactPhotoManager.getInstance(mContext);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor,
			ListItem Item) {
		// Get the views to bind to
		final FavTileViews views = (FavTileViews) view.getTag();

		views.name1.setText(Item.tile1.name);
		views.primaryAction1.setTag(Item.tile1.contact_id);
		views.secondaryAction1.setTag(Item.tile1.contact_id);
		// refresh gets isSingle so the row can lay out a lone tile; tile2 is null on single rows,
		// so it is read only when the row has two tiles.
		views.refresh(Item.isSingle);
		if (!Item.isSingle) {
			views.name2.setText(Item.tile2.name);
			views.PrimaryAction2.setTag(Item.tile2.contact_id);
			views.secondaryAction2.setTag(Item.tile2.contact_id);
		}
		setPhoto(views, Item);
	}

	private void setPhoto(final FavTileViews views, ListItem Item) {
		// Set the contact photos of the tiles
		mContactPhotoManager.loadPhoto(views.img1,
				UriUtils.toUri(Item.tile1.photo_uri), true, false);
		// A single row loads only the first photo.
		if (!Item.isSingle) {
			mContactPhotoManager.loadPhoto(views.img2,
					UriUtils.toUri(Item.tile2.photo_uri), true, false);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.fav_tile_item, parent, false);
		findAndCacheViews(view,
				context.getResources().getDisplayMetrics().widthPixels);
		return view;
	}

	private final View.OnClickListener mPrimaryActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the boxed long that bindView stored, and it is unboxed to the contact id
			// here.
			final long contactId = (Long) view.getTag();

			// Selects the Phone data rows of this contact; the id is a long, so the concatenated
			// selection holds only digits.
			final Cursor phones = mContext.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null,
					"contact_id == " + contactId, null, null);
			// A null cursor means the phone query could not run, and an empty one means the contact
			// has no numbers, so the user is told the action is unsupported.
			if (phones == null || phones.getCount() == 0) {
				if (phones != null) {
					phones.close();
				}
				Toast.makeText(mContext,
						mContext.getString(R.string.toast_unspported_action),
						Toast.LENGTH_SHORT).show();
			} else if (phones.getCount() == 1) {
				// With exactly one number, data1 (the number column) is called directly.
				if (phones.moveToFirst()) {
					call(phones.getString(phones
							.getColumnIndex("data1")));
				}
				phones.close();
			} else {
				// Several numbers: the scan calls the first row with is_primary equal to 1 and
				// stops. For example, with three numbers where the second is primary, the second
				// is called and the cursor is closed.
				boolean doneDefaulting = false;
				if (phones.moveToFirst()) {
					do {
						final boolean isDefault = phones
								.getInt(phones
										.getColumnIndex("is_primary")) == 1;
						// Because of the break, this keeps the value of the primary row; if no row
						// is primary it ends false.
						doneDefaulting = isDefault;
						if (isDefault) {
							call(phones.getString(phones
									.getColumnIndex("data1")));
							break;
						}
					} while (phones.moveToNext());
				}
				if (!doneDefaulting) {
					// With no primary number the open cursor goes to the chooser dialog and is not
					// closed here.
					Dialog nD = CustomDialog.getNumberChooserDialog(mContext,
							contactId, phones);
					nD.show();
				} else {
					phones.close();
				}
			}
		}
	};

	private final View.OnClickListener mSecondaryActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final long contactid = (Long) view.getTag();
			// Any exception from starting the contact screen is caught and ignored, so the tap
			// then does nothing.
			try {
				mContext.startActivity(IntentHelper.viewContact(contactid,
						null));
			} catch (Exception e) {
			}
		}
	};

	private void findAndCacheViews(View view, int screenwidth) {

		final FavTileViews views = FavTileViews.fromView(view, false,
				screenwidth);
		views.primaryAction1.setOnClickListener(mPrimaryActionListener);
		views.PrimaryAction2.setOnClickListener(mPrimaryActionListener);
		views.secondaryAction1.setOnClickListener(mSecondaryActionListener);
		views.secondaryAction2.setOnClickListener(mSecondaryActionListener);
		// The tag lets bindView get the cached views back without looking them up again.
		view.setTag(views);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return super.getDropDownView(position, convertView, parent);
	}

	public void call(String number) {
		mContext.startActivity(IntentHelper.call(mContext,number));
	}
	/**
	 * A single row layout means every recycled view carries FavTileViews in its tag.
	 */
	public int getViewTypeCount() {
		return 1;
	}

	public int getItemViewType(int position) {
		return 0;
	}

	public boolean showScroller(int position) {
		return false;
	}

}
