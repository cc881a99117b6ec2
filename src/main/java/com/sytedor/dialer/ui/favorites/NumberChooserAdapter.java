package com.sytedor.dialer.ui.favorites;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.IntentHelper;
import com.sytedor.dialer.service.DialappIntentService;
import com.sytedor.dialer.utils.LoadFonts;
import com.sytedor.dialer.utils.StringUtil;

/**
 * Lists the phone numbers of one contact (rows of the phone data table) so the user can choose
 * which to call; the chosen number can be remembered as the contact's default.
 */
public class NumberChooserAdapter extends CursorAdapter {

    /** The contact whose numbers are listed. */
    private final long mContactId;
    private final LayoutInflater mInflater;

    public NumberChooserAdapter(Context context, Cursor phones, long contactId) {
        super(context, phones, 0);
        mContactId = contactId;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.listitem_numberchooser, parent, false);
        LoadFonts fonts = LoadFonts.getInstance();
        if (fonts != null) {
            ((TextView) v.findViewById(R.id.number)).setTypeface(fonts.getPrimary());
            ((TextView) v.findViewById(R.id.label)).setTypeface(fonts.getSecondary());
        }
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final String number = getNumber(cursor);
        ((TextView) view.findViewById(R.id.number)).setText(StringUtil.getDisplayNumber(number));
        final int typeIdx = cursor.getColumnIndex(Phone.TYPE);
        final int labelIdx = cursor.getColumnIndex(Phone.LABEL);
        final int type = typeIdx == -1 ? Phone.TYPE_OTHER : cursor.getInt(typeIdx);
        final String label = labelIdx == -1 ? null : cursor.getString(labelIdx);
        ((TextView) view.findViewById(R.id.label)).setText(Phone.getTypeLabel(
                context.getResources(), type, label));
    }

    private static String getNumber(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
    }

    /** The number of the row at position, or null if there is no such row. */
    public String getNumber(int position) {
        Cursor c = getCursor();
        if (c == null || !c.moveToPosition(position)) {
            return null;
        }
        return getNumber(c);
    }

    /** Calls the number of the row at position. */
    public void call(int position) {
        final String number = getNumber(position);
        if (number != null) {
            mContext.startActivity(IntentHelper.call(mContext, number));
        }
    }

    /**
     * Makes the number of the row at position the contact's default (super primary) number, so
     * later calls to this contact use it without asking.
     */
    public void storePreference(int position) {
        Cursor c = getCursor();
        if (c == null || !c.moveToPosition(position)) {
            return;
        }
        final long dataId = c.getLong(c.getColumnIndex(BaseColumns._ID));
        mContext.startService(DialappIntentService.createSetSuperPrimaryIntent(mContext, dataId));
    }
}
