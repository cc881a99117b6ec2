/*
 * Fills call log row views: the contact badge and photo, the relative-time date line, and the name
 * and number-type lines. Each bind method treats three cases differently. Known contacts take
 * their data from ContactInfo. Unknown numbers are looked up by number in the shared
 * ContactInfoCache. Private numbers get a disabled badge and placeholder text.
 */
package com.sytedor.dialer.ui.calllog;

import android.content.Context;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.sytedor.contactphotomanager.ContactPhotoManager;
import com.sytedor.contactphotomanager.IContactPhotoManager;
import com.sytedor.customviews.ContactBadge;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.utils.StringUtil;

public class CallLogViewBinder {

    final StyleSpan BOLD = new StyleSpan(Typeface.BOLD);
    static String DASH = " - ";

    final private ContactInfoCache mContactInfoCache;
    private final IContactPhotoManager mContactPhotoManager;
    Context mContext;

    public CallLogViewBinder(Context context, boolean requiredPhoto) {
        mContext = context;
        mContactInfoCache = ContactInfoCache.getInstance(context);
        mContactPhotoManager = ContactPhotoManager.getInstance(context);
    }

    public CallLogViewBinder(Context context) {
        this(context, true);
    }

    /**
     * Known contacts get a lookup URI built from contact_id and lookup_key, plus their own photo
     * id. Unknown numbers get only the number, with the photo id and the pseudo, starred and notes
     * flags fetched from the cache by number. Private numbers disable the badge and clear its
     * data, yet the photo is still loaded by the isKnown branch below.
     */
    public final void bindPhoto(ContactBadge badge, BaseLogItem listItem, ContactInfo info) {
        final boolean isKnown = listItem.isKnown();
        if (listItem.isNotPrivateNum) {
            if (isKnown) {
                badge.assignContactData(ContactsContract.Contacts.getLookupUri(info.contact_id, info.lookup_key),
                        listItem.getNumber(), true);
            } else {
                badge.assignContactData(null, listItem.getNumber(), false);
            }
            badge.setEnabled(true);
        } else {
            badge.setEnabled(false);
            badge.assignContactData(null, null, false);
        }
        if (isKnown) {
            mContactPhotoManager.loadPhoto(badge, info.photo_id, false,
            isKnown ? false : true);
            badge.setData(info);
        } else {
            mContactPhotoManager.loadPhoto(badge,
                    mContactInfoCache.getPhotoId(listItem.getNumber()), false,
                    isKnown ? false : true);
            badge.setData(mContactInfoCache.isPseudo(listItem.getNumber()),
                    mContactInfoCache.isStarred(listItem.getNumber()),
                    mContactInfoCache.hasNotes(listItem.getNumber()));
        }
    }

    /**
     * With relativeToInfo set, the time comes from info.lastContactedTsp, and the text stays empty
     * when info is null or that value is 0; otherwise lastTime is used. Either way it is shown at
     * minute resolution in abbreviated form.
     */
    public void bindDateText(TextView date, TextView name, long lastTime, boolean relativeToInfo,
            ContactInfo info, int returning) {
        CharSequence datetime = "";
        if (relativeToInfo) {
            final long lasttime = info == null ? 0 : info.lastContactedTsp;
            if (info != null && info.lastContactedTsp != 0) {
                datetime = DateUtils.getRelativeTimeSpanString(lasttime, System.currentTimeMillis(),
                        DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
            }
        } else {
            datetime = DateUtils.getRelativeTimeSpanString(lastTime, System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
        }
        // A returning count above 1 is prefixed with the countformat string and a space; for
        // returning 3 that is the format filled with "3", then the time.
        date.setText((returning > 1 ? mContext.getString(R.string.countformat,
                Integer.toString(returning)) + " " : "") + datetime);
    }

    /**
     * Private numbers hide actionClose but keep its space (INVISIBLE), showing the private label
     * and a dash. Unknown numbers show the formatted number as the name and the unsaved label.
     */
    public void bindCommonViews(TextView name, TextView numberType, View actionClose,
            boolean isKnown, BaseLogItem listItem, ContactInfo info) {
        if (listItem.isNotPrivateNum) {
            if (isKnown) {
                name.setText(listItem.getName(false));
                setNumberTextView(numberType, info, listItem.getNumber());
            } else {
                name.setText(StringUtil.getDisplayNumber(listItem.getNumber()));
                numberType.setText(R.string.sfc_unsaved);
            }
            actionClose.setVisibility(View.VISIBLE);
        } else {
            actionClose.setVisibility(View.INVISIBLE);
            name.setText(mContext.getString(R.string.private_num));
            numberType.setText(DASH);
        }
    }

    public void setNumberTextView(TextView title, ContactInfo info, String number) {
        if (info != null) {
            // Type 0 is the custom-label type, so only then is the contact's own label passed;
            // other types get the standard label.
            String type = getTypeLabel(mContext, info.label_type, info.label_type == 0 ? info.label
                    : null);
            SpannableStringBuilder builder = new SpannableStringBuilder(
                    StringUtil.getDisplayNumber(number) + " " + type);
            // Bolds only the label at the end: for text of length L and a label of length T, the
            // span runs from L-T to L.
            builder.setSpan(BOLD, builder.length() - type.length(), builder.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            title.setText(builder);
        } else {
            title.setText(StringUtil.getDisplayNumber(number));
        }
    }

    public String getTypeLabel(Context context, int type, String label) {
        return (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), type, label);
    }

}
