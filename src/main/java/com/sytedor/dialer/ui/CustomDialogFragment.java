/*
 * Shows a confirmation dialog chosen by an integer code, and when the clear-call-log dialog is
 * confirmed, starts a service with the intent that DialappIntentService.createLogClearIntent
 * builds. newInstance puts the code and an extra string into the fragment arguments, and onCreate
 * reads them back into fields. onCreateDialog and onClick both switch on that stored code, so the
 * fragment has to be created through newInstance before it is shown.
 */
package com.sytedor.dialer.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytedor.dialer.R;
import com.sytedor.dialer.service.DialappIntentService;

public class CustomDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * This is the only code that onCreateDialog and onClick handle; any other code gets the base
     * DialogFragment dialog, and clicks on it do nothing.
     */
    public static final int DIALOG_CLEAR_CALLLOG = 2;

    public static CustomDialogFragment newInstance(int num, String extra) {
        CustomDialogFragment f = new CustomDialogFragment();

        Bundle args = new Bundle();
        args.putInt("num", num);
        args.putString("extra", extra);
        f.setArguments(args);

        return f;
    }

    int mWhich;
    String mExtra;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The values are read from the arguments rather than set through a constructor, so they
        // are restored when the system recreates the fragment.
        mWhich = getArguments().getInt("num");
        mExtra = getArguments().getString("extra");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog;
        switch (mWhich) {
            case DIALOG_CLEAR_CALLLOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_Holo_Light_Dialog_transparentBg);
                builder.setTitle(getString(R.string.dialog_title_delete_calllogs));
                builder.setMessage(getString(R.string.dialog_confirmation));
                // Both buttons report to this fragment's onClick, which tells them apart by its
                // which argument.
                builder.setPositiveButton(R.string.dialog_confirmation_positive, this);
                builder.setNegativeButton(R.string.dialog_confirmation_negative, this);
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(savedInstanceState);
                break;
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mWhich) {
            case DIALOG_CLEAR_CALLLOG:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The dialog is dismissed before the service is started, and any exception
                    // thrown while starting it is swallowed, so the dialog closes either way.
                    dismiss();
                    try {
                        getActivity().startService(
                                DialappIntentService.createLogClearIntent(getActivity(), null, -2L, -1));
                    } catch (Exception e) {
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    public void cancel() {
        // getDialog returns null until a dialog has been created, so the check keeps cancel from
        // running on nothing.
        if (getDialog() != null) {
            getDialog().cancel();
        }
    }
}
