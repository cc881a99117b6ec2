/*
 * Shows the add-contact dialog for a number passed in the launch intent and finishes when the
 * dialog is dismissed; it finishes at once when no number is given or building the dialog throws.
 */
package com.sytedor.dialer.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.sytedor.dialer.DialappBaseActivity;

public class DialogActivity extends DialappBaseActivity implements DialogInterface.OnDismissListener {

    private static final String EXTRA_CONTACT_ID = "cidcbaa";
    private static final String EXTRA_NUMBER = "numcbaa";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getIntent().getLongExtra(EXTRA_CONTACT_ID, -1L);
            String number = getIntent().getStringExtra(EXTRA_NUMBER);
            if ( number != null) {
                Dialog d = CustomDialog.showAddContactDialog(this,number, null);
                // Dismissing the dialog ends this activity through onDismiss, so the activity
                // lives only as long as the dialog.
                d.setOnDismissListener(this);
            } else {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    public static Intent getLaunchIntent(Context context, long contact_id, String number) {
        Intent in = new Intent(context, DialogActivity.class);
        // NEW_TASK lets a non-activity context start it, and CLEAR_TASK makes it begin in a fresh
        // task.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        in.putExtra(DialogActivity.EXTRA_CONTACT_ID, contact_id);
        in.putExtra(DialogActivity.EXTRA_NUMBER, number);
        return in;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
