/*
 * Resolves the theme's icon attributes into drawable resource ids once and keeps them in final int
 * fields, so callers can read an id without going back to the theme. A single shared instance is
 * built lazily by getInstance(Context) and rebuilt by refresh, for example after the theme
 * changes. getInstance() without a context returns that instance as it stands, which is null until
 * one of the other two has run. ACT_VIEW_CONTACT is fixed at 0 and not taken from the theme.
 */
package com.sytedor.dialer.ui.assist;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.sytedor.dialer.R;

public class Icons {

    public final int CONTACT_KNOWN, CONTACT_BIG_KNOWN;
    public final int CONTACT_UNKNOWN, CONTACT_BIG_UNKNOWN;
    public final int CTYPE_INCOMING, CTYPE_OUTGOING, CTYPE_MISSED, CTYPE_VOICEMAIL, CTYPE_MAGIC;
    public final int ACT_CALL, ACT_MESSAGE, ACT_CALL_ONASC, ACT_MESSAGE_ONASC;
    public final int ACT_VIEW_CONTACT = 0;
    public final int ACT_ADD_CONTACT, ACT_ADD_TINYCONTACT, ACT_DIAL_ONASC, ACT_BLACKLIST_ONASC,
            ACT_CLEAR_INTERACTION, ACT_SHARE_CONTACT_ONASC, ACT_VIEW_HISTORY_ONASC;

    static Icons instance;

    public Icons(Resources.Theme theme) {
        // One TypedValue is reused for every lookup, so each resourceId must be read before the
        // next resolveAttribute call overwrites it.
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.ic_contact_known, typedValue, true);
        CONTACT_KNOWN = typedValue.resourceId;
        theme.resolveAttribute(R.attr.ic_contact_known_big, typedValue, true);
        CONTACT_BIG_KNOWN = typedValue.resourceId;
        theme.resolveAttribute(R.attr.ic_contact_unknown, typedValue, true);
        CONTACT_UNKNOWN = typedValue.resourceId;
        theme.resolveAttribute(R.attr.ic_contact_unknown_big, typedValue, true);
        CONTACT_BIG_UNKNOWN = typedValue.resourceId;

        theme.resolveAttribute(R.attr.ic_incoming, typedValue, true);
        CTYPE_INCOMING = typedValue.resourceId;
        theme.resolveAttribute(R.attr.ic_outgoing, typedValue, true);
        CTYPE_OUTGOING = typedValue.resourceId;
        theme.resolveAttribute(R.attr.ic_missed, typedValue, true);
        CTYPE_MISSED = typedValue.resourceId;
        theme.resolveAttribute(R.attr.ic_voicemail, typedValue, true);
        CTYPE_VOICEMAIL = typedValue.resourceId;
        theme.resolveAttribute(R.attr.ic_magic, typedValue, true);
        CTYPE_MAGIC = typedValue.resourceId;

        theme.resolveAttribute(R.attr.ic_call, typedValue, true);
        ACT_CALL = typedValue.resourceId;
        theme.resolveAttribute(R.attr.ic_text, typedValue, true);
        ACT_MESSAGE = typedValue.resourceId;

        theme.resolveAttribute(R.attr.ic_call_on_ascent, typedValue, true);
        ACT_CALL_ONASC = typedValue.resourceId;
        theme.resolveAttribute(R.attr.ic_text_on_ascent, typedValue, true);
        ACT_MESSAGE_ONASC = typedValue.resourceId;

        theme.resolveAttribute(R.attr.ic_add_contact, typedValue, true);
        ACT_ADD_CONTACT = typedValue.resourceId;
        theme.resolveAttribute(R.attr.ic_add_tinycontact, typedValue, true);
        ACT_ADD_TINYCONTACT = typedValue.resourceId;

        theme.resolveAttribute(R.attr.ic_dial_on_ascent, typedValue, true);
        ACT_DIAL_ONASC = typedValue.resourceId;

        theme.resolveAttribute(R.attr.ic_blockedcontacts_on_ascent, typedValue, true);
        ACT_BLACKLIST_ONASC = typedValue.resourceId;
        theme.resolveAttribute(R.attr.ic_clearinteraction, typedValue, true);
        ACT_CLEAR_INTERACTION = typedValue.resourceId;
        theme.resolveAttribute(R.attr.ic_share_on_ascent, typedValue, true);
        ACT_SHARE_CONTACT_ONASC = typedValue.resourceId;
        theme.resolveAttribute(R.attr.ic_showlogs_on_ascent, typedValue, true);
        ACT_VIEW_HISTORY_ONASC = typedValue.resourceId;
    }

    public static final Icons getInstance(Context context) {
        // The context is used only on the first call; later calls return the existing instance
        // even if the theme has changed since.
        if (instance == null)
            instance = new Icons(context.getTheme());
        return instance;
    }

    public static final Icons getInstance() {
        // Does not create an instance, so it may return null.
        return instance;
    }

    public static final void refresh(Context context) {
        instance = new Icons(context.getTheme());
    }

}
