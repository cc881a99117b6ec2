/*
 * Builds and shows the dialer's styled dialogs: a phone number chooser, an add-contact choice, a
 * block-contact confirmation, an options list and confirmations that clear call logs. Each private
 * builder creates its dialog with a title spanned in the primary font at the action bar title
 * size. Each public show method calls show() before applyTypeFace, because the standard title,
 * message and button views are looked up on the shown dialog. The number chooser is returned
 * unshown for the caller to show. Button listeners dismiss the dialog, then start an activity or
 * service or call the blacklist API.
 */
package com.sytedor.dialer.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.IntentHelper;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.service.DialappIntentService;
import com.sytedor.dialer.ui.assist.ClickSpan;
import com.sytedor.dialer.ui.assist.TRes;
import com.sytedor.dialer.ui.assist.TypefaceSpan;
import com.sytedor.dialer.ui.favorites.NumberChooserAdapter;
import com.sytedor.dialer.ui.subfeature.GuestContactAddActivity;
import com.sytedor.dialer.ui.subfeature.TutorialActivity;
import com.sytedor.dialer.utils.LoadFonts;
import com.sytedor.fridaybase.cards.CallCard;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.data.BlackListApi;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Holds only static factories; the private constructor prevents instances.
 */
public class CustomDialog {

    private CustomDialog(Context context) {
    }

    /**
     * Lists the contact's phone numbers from the cursor through NumberChooserAdapter. Picking one
     * cancels the dialog, places the call through the adapter and, when the remember box is
     * ticked, stores that number as the preference.
     */
    public static Dialog getNumberChooserDialog(final Context context, final long contactId, final Cursor phones) {

        final View v = LayoutInflater.from(context).inflate(R.layout.frame_dialog_numberchooser, null);
        final ListView list = (ListView) v.findViewById(R.id.list_numbers);


        final Dialog dialog = new Dialog(context);
        NumberChooserAdapter adap = new NumberChooserAdapter(context, phones, contactId);
        list.setAdapter(adap);

        SpannableString s = new SpannableString(context.getString(R.string.call_using));
        // The title span uses the full action bar title dimension, not the reduced size used for
        // tabs.
        s.setSpan(new TypefaceSpan(LoadFonts.getInstance(context).getPrimary(), context.getResources().getDimension(
                        TRes.getInstance(context).TS_AB_TITLE)
        ), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setTitle(s);
        dialog.setContentView(v);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long item_id) {
                if (dialog != null) {
                    dialog.cancel();
                }

                final NumberChooserAdapter adap = (NumberChooserAdapter) adapter.getAdapter();
                adap.call(position);
                // The checkbox is read from the dialog layout at click time, so its state at the
                // moment a number is tapped decides whether the choice is saved.
                final CheckBox remember = (CheckBox) v.findViewById(R.id.checkbox_remember);
                final boolean isChecked = remember.isChecked();
                if (isChecked) {
                    adap.storePreference(position);
                }
            }
        });
        return dialog;
    }

    /**
     * Shows the dialog first, then applies fonts to its title, message and buttons.
     */
    public static final Dialog showAddContactDialog(Context context, String number, String displyName) {
        Dialog d = getAddContactDialog(context, number, displyName);
        d.show();
        applyTypeFace(d, LoadFonts.getInstance(context));
        return d;
    }

    /**
     * Offers two ways to save a number. The positive button opens the in-app guest contact screen,
     * and the negative one hands off to the address book through IntentHelper. Each choice logs
     * its own analytics label.
     */
    private static Dialog getAddContactDialog(final Context context, final String number, final String displyName) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LoadFonts fonts = LoadFonts.getInstance(context);
        builder.setCancelable(true);
        SpannableString s = new SpannableString(context.getString(R.string.menu_add_to_contacts));
        s.setSpan(new TypefaceSpan(fonts.getPrimary(), context.getResources().getDimension(
                        TRes.getInstance(context).TS_AB_TITLE)
        ), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(s);

        View view = View.inflate(context, R.layout.layout_addcontact_content, null);

        TextView content = (TextView) view.findViewById(R.id.text_content);
        // The intro and learn-more texts both insert the guest feature name into their format
        // strings.
        content.setText(context.getString(R.string.guest_brief_intro, context.getString(R.string.FN_guest)));
        final String vtxt = context.getString(R.string.guest_learn_more, context.getString(R.string.FN_guest));
        TextView textView = (TextView) view.findViewById(R.id.dialog_learnmore);
        if (fonts != null) {
            content.setTypeface(fonts.getPrimary());
            textView.setTypeface(fonts.getSecondary());
        }
        textView.setText(vtxt);

        // The learn-more text becomes a clickable span that opens the tutorial activity.
        ClickSpan.clickify(textView, vtxt, new ClickSpan.OnClickListener() {
            @Override
            public void onClick() {
                final Intent intent = TutorialActivity.getLaunchIntent(context, 6);
                context.startActivity(intent);
            }
        });

        builder.setView(view);

        final DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // BUTTON1 and BUTTON2 match the positive and negative buttons set below; BUTTON3
                // is the neutral button, which this dialog does not add, and it only dismisses.
                if (which == DialogInterface.BUTTON1) {
                    dialog.dismiss();
                    context.startActivity(GuestContactAddActivity.getLaunchIntent(context, displyName, number, false));
                    // The tracker is given the context before each event is sent.
                    EasyTracker.getInstance().setContext(context);
                    EasyTracker.getTracker().trackEvent(DialerConstants.AnalyticsConstants.CAT_ADD_CONTACT,
                            DialerConstants.AnalyticsConstants.LABEL_TINY_CONTACT, null, BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
                } else if (which == DialogInterface.BUTTON2) {
                    IntentHelper.startActivityForAddContact(number, displyName, context);
                    dialog.dismiss();
                    EasyTracker.getInstance().setContext(context);
                    EasyTracker.getTracker().trackEvent(DialerConstants.AnalyticsConstants.CAT_ADD_CONTACT,
                            DialerConstants.AnalyticsConstants.LABEL_DEFAULT_CONTACT, null, BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
                } else if (which == DialogInterface.BUTTON3) {
                    dialog.dismiss();
                }
            }
        };

        builder.setPositiveButton(context.getString(R.string.sg_T_contact, context.getString(R.string.FN_guest)), click);
        builder.setNegativeButton(context.getString(R.string.sgfc_address_book), click);

        Dialog dialog = builder.create();
        // Touching outside cancels the dialog, which runs none of the button branches.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Convenience form that passes a null display name.
     */
    private static Dialog getAddContactDialog(final Context context, final String number) {
        return getAddContactDialog(context, number, null);
    }

    /**
     * Sets the primary font on whichever of the standard title, message and three button views the
     * dialog contains. Views the dialog lacks are skipped, and nothing changes when fonts is null.
     */
    private static final void applyTypeFace(Dialog dialog, LoadFonts fonts) {
        if (fonts != null) {
            if (dialog.findViewById(android.R.id.title) != null) {
                ((TextView) dialog.findViewById(android.R.id.title)).setTypeface(fonts.getPrimary());
            }
            if (dialog.findViewById(android.R.id.message) != null) {
                ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(fonts.getPrimary());
            }
            if (dialog.findViewById(android.R.id.button1) != null) {
                ((TextView) dialog.findViewById(android.R.id.button1)).setTypeface(fonts.getPrimary());
            }
            if (dialog.findViewById(android.R.id.button2) != null) {
                ((TextView) dialog.findViewById(android.R.id.button2)).setTypeface(fonts.getPrimary());
            }
            if (dialog.findViewById(android.R.id.button3) != null) {
                ((TextView) dialog.findViewById(android.R.id.button3)).setTypeface(fonts.getPrimary());
            }
        }
    }

    /**
     * Builds a cancelable list dialog titled with the blacklist menu string; a tap on a row is
     * forwarded to optionClick with the row's index.
     */
    private static Dialog getOptionsDialog(final Context context, final CharSequence[] options,
                                           final DialogInterface.OnClickListener optionClick) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LoadFonts fonts = LoadFonts.getInstance(context);
        builder.setCancelable(true);
        SpannableString s = new SpannableString(context.getString(R.string.menu_action_blacklist));
        s.setSpan(new TypefaceSpan(fonts.getPrimary(), context.getResources().getDimension(
                        TRes.getInstance(context).TS_AB_TITLE)
        ), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(s);
        builder.setItems(options, optionClick);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    public static final Dialog showOptionsDialog(Context context, String[] options,
                                                 final DialogInterface.OnClickListener optionClick) {
        // When the font loader exists, each option becomes a span in the secondary font at the
        // title size; otherwise the plain strings are used unchanged. An empty array yields an
        // empty list.
        CharSequence[] opts = null;
        LoadFonts f = LoadFonts.getInstance();
        if (f != null) {
            opts = new CharSequence[options.length];
            for (int i = 0; i < options.length; i++) {
                SpannableString s = new SpannableString(options[i]);
                s.setSpan(new TypefaceSpan(f.getSecondary(), context.getResources().getDimension(
                        TRes.getInstance(context).TS_AB_TITLE)
                ), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                opts[i] = s;
            }
        }
        if (opts == null) {
            opts = options;
        }
        Dialog d = getOptionsDialog(context, opts, optionClick);
        d.show();
        applyTypeFace(d, LoadFonts.getInstance(context));
        return d;
    }

    /**
     * Shows the block confirmation, then applies fonts to its standard views.
     */
    public static final Dialog showBlockContactDialog(Context context, CallCard card) {
        Dialog d = getBlockContactDialog(context, card);
        d.show();
        applyTypeFace(d, LoadFonts.getInstance(context));
        return d;
    }

    /**
     * Asks before blacklisting the card's contact. The learn-more link opens the tutorial, and
     * only the positive button does the blocking.
     */
    private static Dialog getBlockContactDialog(final Context context, final CallCard card) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final LoadFonts fonts = LoadFonts.getInstance(context);
        builder.setCancelable(true);
        SpannableString s = new SpannableString(context.getString(R.string.menu_action_blacklist));
        s.setSpan(new TypefaceSpan(fonts.getPrimary(), context.getResources().getDimension(
                        TRes.getInstance(context).TS_AB_TITLE)
        ), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(s);

        View view = View.inflate(context, R.layout.layout_addcontact_content, null);

        TextView content = (TextView) view.findViewById(R.id.text_content);

        content.setText(context.getResources()
                .getString(R.string.dialog_block_suggestion));

        final String vtxt = context.getString(R.string.guest_learn_more, context.getString(R.string.sfc_screened));
        TextView textView = (TextView) view.findViewById(R.id.dialog_learnmore);
        textView.setText(vtxt);
        if (fonts != null) {
            content.setTypeface(fonts.getPrimary());
            textView.setTypeface(fonts.getSecondary());
        }

        ClickSpan.clickify(textView, vtxt, new ClickSpan.OnClickListener() {
            @Override
            public void onClick() {
                final Intent intent = TutorialActivity.getLaunchIntent(context, 7);
                context.startActivity(intent);
            }
        });

        builder.setView(view);

        final DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On confirmation the contact is blacklisted, and the dialer cache is updated only
                // if that succeeds. A false result and any thrown exception both show the same
                // error toast.
                if (which == DialogInterface.BUTTON1) {
                    dialog.dismiss();
                    try {
                        BlackListApi api = new BlackListApi();
                        if (api.blackListContact(context, card)) {
                            api.updateDialerCache(context, card);
                        } else {
                            Toast.makeText(context, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
                    }
                } else if (which == DialogInterface.BUTTON2) {
                    dialog.dismiss();
                } else if (which == DialogInterface.BUTTON3) {
                    dialog.dismiss();
                }
            }
        };

        builder.setPositiveButton(context.getString(R.string.dialog_confirmation_positive), click);
        builder.setNegativeButton(context.getString(R.string.dialog_confirmation_cancel), click);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Asks before deleting call logs. The service intent is built now with a null number and is
     * sent only if the user confirms.
     */
    public static final Dialog showClearAllLogDialog(Context context) {
        Dialog d = getConfirmationDialog(context,
                context.getString(R.string.dialog_title_delete_calllogs),
                context.getString(R.string.dialog_confirmation),
                DialappIntentService.createLogClearIntent(context, null, -2L, -1));
        d.show();
        applyTypeFace(d, LoadFonts.getInstance(context));
        return d;
    }

    public static final Dialog showClearLogDialog(Context context, String number) {
        // A null number is replaced by an empty string before the clear intent is built.
        if (number == null) {
            number = "";
        }
        Dialog d = getConfirmationDialog(context,
                context.getString(R.string.dialog_title_delete_calllogs),
                context.getString(R.string.dialog_confirmation),
                DialappIntentService.createLogClearIntent(context, number, -1L, -1));
        d.show();
        applyTypeFace(d, LoadFonts.getInstance(context));
        return d;
    }

    /**
     * Generic two-button confirmation: a title in the primary font and a plain message. The
     * positive button starts the given service intent, and the negative one only dismisses.
     */
    private static Dialog getConfirmationDialog(final Context context, String title, String content, final Intent service) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        SpannableString s = new SpannableString(title);
        s.setSpan(new TypefaceSpan(LoadFonts.getInstance(context).getPrimary(), context.getResources().getDimension(
                        TRes.getInstance(context).TS_AB_TITLE)
        ), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(s);

        builder.setMessage(content);
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON1) {
                    dialog.dismiss();
                    // A failure to start the service is swallowed after the dialog has already
                    // been dismissed, so the user sees no error.
                    try {
                        context.startService(service);
                    } catch (Exception e) {

                    }
                } else if (which == DialogInterface.BUTTON2) {
                    dialog.dismiss();
                }
            }
        };
        // No neutral button is set, so closing the dialog any way other than the positive button
        // leaves the service unstarted.
        builder.setPositiveButton(R.string.dialog_confirmation_positive, click);
        builder.setNegativeButton(R.string.dialog_confirmation_negative, click);

        return builder.create();
    }
}
