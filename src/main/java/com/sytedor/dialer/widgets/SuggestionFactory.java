/*
 * Builds the rows of a widget collection that lists suggested numbers, in either a grid or a list
 * layout. On creation and on every data-set change, one content observer is re-registered on the
 * dialer logs, phone contacts and primary account URIs. Numbers are then read from a cursor,
 * resolved through the contact cache and kept as distinct items. getViewAt turns each item into
 * RemoteViews whose fill-in intents carry the number, the contact id and a list_type code. When
 * any observed URI changes, the observer asks the widget provider to refresh both the grid and the
 * list adapters.
 */
package com.sytedor.dialer.widgets;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RemoteViews;

import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.CursorBuilder;
import com.sytedor.dialer.ui.assist.Icons;
import com.sytedor.fridaybase.provider.IProviderHelper;
import com.sytedor.fridaybase.provider.BaseProvider;

import java.util.ArrayList;

class SuggestionFactory extends BaseFactory {

    /**
     * Fixed at construction; it picks the grid or the list branch in getViewAt.
     */
    final boolean mGridmode;
    /**
     * Null when the cursor is missing or empty, or when loading failed; getCount reads null as
     * zero rows.
     */
    ArrayList<WidgetItem> mItems;
    /**
     * A single instance is registered on all three URIs, so one unregister call removes every
     * registration.
     */
    private CustomObserver mObs;

    public SuggestionFactory(Context c, boolean gridmode) {
        super(c);
        mGridmode = gridmode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before onDataSetChanged registers it.
        mObs = new CustomObserver();
        onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        super.onDataSetChanged();
        // Run the provider work under this process's own identity rather than the caller's
        long call = Binder.clearCallingIdentity();
        try {
            // Unregistering first keeps repeated refreshes from stacking duplicate registrations.
            // Each registration passes notifyForDescendants as true, so changes under a URI also
            // fire.
            mContext.getContentResolver().unregisterContentObserver(mObs);
            mContext.getContentResolver()
                    .registerContentObserver(
                            ((IProviderHelper) mContext.getApplicationContext())
                                    .getContentUri(BaseProvider.DIALER_LOGS), true,
                            mObs);
            mContext.getContentResolver().registerContentObserver(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true, mObs);
            mContext.getContentResolver()
                    .registerContentObserver(
                            ((IProviderHelper) mContext.getApplicationContext())
                                    .getContentUri(BaseProvider.PRIMARY_ACCOUNT), true,
                            mObs);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Only the first element of the returned array is used, cast to a Cursor.
            Cursor c = (Cursor) CursorBuilder.getFridayCursor(mContext)[0];
            if (c != null && c.moveToFirst()) {
                ArrayList<WidgetItem> items = new ArrayList<WidgetItem>();
                WidgetItem item;
                do {
                    item = new WidgetItem();
                    item.number = c.getString(c.getColumnIndex("number"));
                    item.info = ContactInfoCache.getInstance(mContext).getContactInfo(
                            item.number,
                            true);
                    if (item.info != null) {
                        // Clearing the flag on the resolved info means the grid's pseudo-contact
                        // overlay badge is skipped for items built here.
                        item.info.isPseudo = false;
                    }

                    // Duplicates, as judged by WidgetItem.equals, are dropped and the first
                    // occurrence keeps its cursor order.
                    if (items.indexOf(item) == -1) {
                        items.add(item);
                    }
                } while (c.moveToNext());
                // The list is assigned only once it is complete, so getCount never sees a partly
                // filled list.
                mItems = items;
            } else {
                mItems = null;
            }

            if (c != null) {
                c.close();

            }
        } catch (Exception e) {
            // Any failure leaves the widget empty instead of showing stale rows.
            mItems = null;
            e.printStackTrace();
        } finally {
            // Restoring in finally pairs with clearCallingIdentity even when a step above throws.
            Binder.restoreCallingIdentity(call);
        }

    }

    @Override
    public void onDestroy() {
        // The observer is unregistered so provider changes no longer trigger widget refreshes
        // after teardown.
        mContext.getContentResolver().unregisterContentObserver(mObs);
        if (mItems != null) {
            mItems.clear();
        }

    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        WidgetItem item;
        try {
            // A null list or an out-of-range position lands in the catch, which builds a
            // placeholder with number "-1" and no info. That placeholder is rendered by whichever
            // branch its isKnown selects.
            item = mItems.get(position);
        } catch (Exception e) {
            item = new WidgetCallLogItem();
            item.number = "-1";
            item.info = null;
        }

        if (mGridmode) {
            RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                    R.layout.layout_widget_grid_item);
            Bundle bb = new Bundle();
            // This branch dereferences item.info, so isKnown must only be true when info is
            // non-null.
            if (item.isKnown()) {
                bb.putString("cddwnumber", item.number);
                bb.putLong("cddwcid", item.info.contact_id);
                rv.setTextViewText(R.id.txt_widget_grid_item_name, item.info.name);
                rv.setTextViewText(R.id.txt_widget_grid_item_num, item.number);

                if (item.info.photo_URI != null) {
                    try {
                        // The photo is decoded synchronously on this call. Any failure falls back
                        // to the known-contact icon.
                        Bitmap photo = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(),
                                Uri.parse(item.info.photo_URI));
                        rv.setImageViewBitmap(R.id.imb_widget_grid_item, photo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        rv.setImageViewResource(R.id.imb_widget_grid_item,
                                Icons.getInstance(mContext).CONTACT_KNOWN);

                    }
                } else {
                    rv.setImageViewResource(R.id.imb_widget_grid_item,
                            Icons.getInstance(mContext).CONTACT_KNOWN);
                }
                if (item.info.isPseudo) {
                    rv.setImageViewResource(R.id.img_widget_grid_item_overlay,
                            R.drawable.dapp_contactbadge_tiny);
                }
            } else {

                bb.putString("cddwnumber", item.number);
                // A contact id of -1 marks the number as not saved in contacts.
                bb.putLong("cddwcid", -1);
                rv.setImageViewResource(R.id.imb_widget_grid_item,
                        Icons.getInstance(mContext).CONTACT_UNKNOWN);
                rv.setTextViewText(R.id.txt_widget_grid_item_name, item.number);
                rv.setTextViewText(R.id.txt_widget_grid_item_num,
                        mContext.getString(R.string.sfc_unsaved));
            }
            // The padding view shows only under the last row. For example, with 5 items it is
            // visible at position 4 only.
            rv.setViewVisibility(R.id.txt_widget_grid_item_padding,
                    position == getCount() - 1 ? View.VISIBLE : View.GONE);
            // Both intents share the bundle but differ in list_type: 3 for a tap on the overlay, 6
            // for a tap on the whole item. Each is merged into the click template that the hosting
            // widget sets.
            Intent i = new Intent();
            i.putExtras(bb);
            i.putExtra("list_type", 3);
            Intent i2 = new Intent();
            i2.putExtras(bb);
            i2.putExtra("list_type", 6);
            rv.setOnClickFillInIntent(R.id.img_widget_grid_item_overlay, i);
            rv.setOnClickFillInIntent(R.id.lin_widget_grid_item, i2);

            return rv;

        } else {
            RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                    R.layout.layout_widget_list_item);
            Bundle bb = new Bundle();

            if (item.isKnown()) {
                bb.putString("cddwnumber", item.number);
                bb.putLong("cddwcid", item.info.contact_id);
                rv.setTextViewText(R.id.txt_widget_list_row_name, item.info.name);
                rv.setTextViewText(R.id.txt_widget_list_row_num, item.number);

                if (item.info.photo_URI != null) {
                    try {
                        Bitmap photo = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(),
                                Uri.parse(item.info.photo_URI));
                        rv.setImageViewBitmap(R.id.widget_contact_image, photo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        rv.setImageViewResource(R.id.widget_contact_image,
                                Icons.getInstance(mContext).CONTACT_KNOWN);

                    }
                } else {
                    rv.setImageViewResource(R.id.widget_contact_image,
                            Icons.getInstance(mContext).CONTACT_KNOWN);
                }
                // The list layout has no overlay badge, so nothing is done for pseudo contacts
                // here.
                if (item.info.isPseudo) {
                }

            } else {

                bb.putString("cddwnumber", item.number);
                bb.putLong("cddwcid", -1);
                rv.setImageViewResource(R.id.widget_contact_image,
                        Icons.getInstance(mContext).CONTACT_UNKNOWN);
                rv.setTextViewText(R.id.txt_widget_list_row_name, item.number);
                rv.setTextViewText(R.id.txt_widget_list_row_num,
                        mContext.getString(R.string.sfc_unsaved));
            }
            // Only the list layout has a secondary action; its icon comes from
            // getCustomActionIcon.
            rv.setImageViewResource(R.id.widget_secondary_action_view, getCustomActionIcon());
            rv.setViewVisibility(R.id.txt_widget_list_row_padding,
                    position == getCount() - 1 ? View.VISIBLE : View.GONE);
            // Three intents with list_type 3, 4 and 6 go to the contact, primary and secondary
            // action views.
            Intent i = new Intent();
            i.putExtras(bb);
            i.putExtra("list_type", 3);
            Intent i2 = new Intent();
            i2.putExtras(bb);
            i2.putExtra("list_type", 4);
            Intent i3 = new Intent();
            i3.putExtras(bb);
            i3.putExtra("list_type", 6);
            rv.setOnClickFillInIntent(R.id.widget_contact_action_view, i);
            rv.setOnClickFillInIntent(R.id.widget_primary_action_view, i2);
            rv.setOnClickFillInIntent(R.id.widget_secondary_action_view, i3);

            return rv;
        }
    }

    @Override
    public RemoteViews getLoadingView() {
        /** android will show the generic loading view */
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, and hasStableIds reports true. After a refresh, the same
        // position is therefore treated as the same item even if its number changed.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private class CustomObserver extends ContentObserver {

        public CustomObserver() {
            // With a null handler, onChange runs directly on the thread that delivers the
            // notification.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Both the grid and the list adapters are refreshed, since one change can affect
            // either widget mode.
            WidgetBaseProvider.updateSuggestionAdapter(mContext, true);
            WidgetBaseProvider.updateSuggestionAdapter(mContext, false);

        }
    }

}
