/*
 * Lists phone-number rows from the contacts provider, sorted by display name, for a list view that
 * can be filtered by name or by number. The first cursor comes from the constructor's query.
 * Filtering builds a new selection in runQueryOnBackgroundThread, and the cursor it returns is
 * handed to this adapter in its place. Each row keeps its child views in a ContactListItemCache
 * tag. On binding, the row first gets a photo chosen through ContactInfoCache and then, if the row
 * has its own photo URI, a second load request for that URI.
 */
package com.sytedor.dialer.ui.assist;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.sytedor.contactphotomanager.ContactPhotoManager;
import com.sytedor.contactphotomanager.IContactPhotoManager;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.dialer.assist.ContactInfoCache;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneListAdaptor extends ResourceCursorAdapter {

    public HashMap<Long, View> mSelectedViews;
    ArrayList<Long> mSelectedIds;
    Context mContext;
    ContactInfoCache mContactInfoCache;
    final boolean mSearchByName;
    String mSearchString;
    IContactPhotoManager mContactPhotoManager;
    static final String[] PROJECTION = new String[] {
            Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI
    };

    @SuppressWarnings("deprecation")
    public PhoneListAdaptor(Context context, int layout, boolean searchByName) {
        // Runs the initial query while the adapter is being built, so the context's content
        // resolver must be usable at that point; the last argument turns on automatic requery.
        super(context, layout, context.getContentResolver().query(Phone.CONTENT_URI, PROJECTION,
                Phone.HAS_PHONE_NUMBER + " = ?", new String[] {
                    "1"
                }, Phone.DISPLAY_NAME + " ASC"), true);
        mContext = context;
        mSelectedIds = new ArrayList<Long>();
        mSelectedViews = new HashMap<Long, View>();
        mSearchByName = searchByName;
        mContactPhotoManager = ContactPhotoManager.getInstance(context);
        mContactInfoCache = ContactInfoCache.getInstance(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag was set in newView, so every view passed here carries a ContactListItemCache.
        final ContactListItemCache cache = (ContactListItemCache) view.getTag();
        final String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
        ContactInfo info = mContactInfoCache.getContactInfo(number);
        bindPhoto(cache.photoView, info, number);
        cache.nameView.setText(cursor
                .getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)));
        cache.phoneNumView.setText(number);
        String image_uri = cursor.getString(cursor.getColumnIndex(Phone.PHOTO_URI));
        // Requested after bindPhoto, so for a row with a photo URI the URI load is the later
        // request on the same image view.
        if (image_uri != null) {
            mContactPhotoManager.loadPhoto(cache.photoView,
                    Uri.parse(image_uri),
                    false, false);
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = super.newView(context, cursor, parent);
        final ContactListItemCache cache = new ContactListItemCache();
        cache.nameView =
                (TextView) view.findViewById(R.id.txt_contact_adapter_item_name);
        cache.photoView =
                (ImageView) view.findViewById(R.id.img_contact_adapter_item);
        cache.phoneNumView =
                (TextView) view.findViewById(R.id.txt_contact_adapter_item_number);
        view.setTag(cache);

        return view;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

        // A null constraint leaves mSearchString at the last non-null value.
        if (constraint != null) {
            mSearchString = constraint.toString();
        }

        final StringBuilder buf = new StringBuilder();
        buf.append(Phone.HAS_PHONE_NUMBER).append(" = 1");
        if (constraint != null) {
            buf.append(" AND ");
            if (mSearchByName) {
                buf.append(Phone.DISPLAY_NAME);
            } else {
                buf.append(Phone.NUMBER);
            }
            buf.append(" LIKE ");
            // appendValueToSql quotes and escapes the value. The constraint "ann" therefore adds a
            // LIKE test on '%ann%', which matches the name or number anywhere in the column; the
            // column depends on mSearchByName.
            DatabaseUtils.appendValueToSql(buf, "%" + constraint + "%");
        }

        final Cursor cur = mContext.getContentResolver().query(Phone.CONTENT_URI, PROJECTION,
                buf.toString(), null, Phone.DISPLAY_NAME + " ASC");
        return cur;
    }

    public void destroy() {

    }

    public final void bindPhoto(ImageView imageView, ContactInfo info,
            String phoneNumber) {
        // Known numbers use the photo id from their ContactInfo, and unknown ones ask
        // ContactInfoCache for an id by number; the last argument is true only for unknown
        // numbers.
        boolean isknown = (info != null);
        if (isknown) {
            mContactPhotoManager.loadPhoto(imageView, info.photo_id,
                    false, !isknown);
        } else {
            mContactPhotoManager.loadPhoto(imageView,
                    mContactInfoCache.getPhotoId(phoneNumber), false,
                    !isknown);
        }
    }

    final class ContactListItemCache {
        public TextView nameView;
        public ImageView photoView;
        public TextView phoneNumView;
    }

}
