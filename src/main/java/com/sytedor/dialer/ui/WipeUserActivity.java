/*
 * Confirmation screen for deleting the user's account, built on WipeUserCoreActivity. onCreate
 * lays out the view, sets the action bar, applies a bold face to the warning title when a typeface
 * is available, wires the two buttons, hides the event-count and description views, and fills the
 * declaration text. The delete button shows a progress dialog, logs an analytics event and starts
 * the base class's deleteUser with a Handler callback. That callback closes the dialog and, on a
 * message whose what is 0, returns result code 4001 and finishes. "Think again" and home just
 * finish.
 */
package com.sytedor.dialer.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.sytedor.dialer.R;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.ui.WipeUserCoreActivity;
import com.sytedor.fridaybase.utils.TypeFaceInterface;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * 
 * Class {@link WipeUserActivity} responsibility is to get the user
 * confirmation for deletion of account. It also starts deleting the user
 * and returns the result to the calling activity.
 * 
 */

public class WipeUserActivity extends WipeUserCoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wipeuser);
        setupActionBar();
        // Without a typeface from the base class, the title keeps its default font.
        if (getTypeFace() != null)
            setTypeface(getTypeFace());
        setListeners();
        WipeUserActivity.this.findViewById(R.id.txt_wipe_user_total_events).setVisibility(View.GONE);
        WipeUserActivity.this.findViewById(R.id.txt_wipe_user_description).setVisibility(View.GONE);
        setWipeUser();
    }

    private void setupActionBar() {
        getSupportActionBar().setTitle(R.string.delete_account);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes without setting a result, and the item is still passed to the
            // superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setListeners() {
        findViewById(R.id.btn_wipe_user_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A failure to show the dialog is only printed, so deletion and tracking still
                // proceed.
                try {
                    showDialog(getResources().getString(R.string.dialog_delete_user));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EasyTracker.getTracker().trackEvent(BaseConstants.AnalyticsBaseConstants.CAT_DELETE_USER,
                        BaseConstants.AnalyticsBaseConstants.ACTION_BUTTON_CLICK, null,
                        BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
                // The Handler is created inside the click callback, so it binds to the main
                // thread's looper, and the callback can touch views and finish the activity.
                deleteUser(new Handler(new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            dismissDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // For any other what value the dialog is dismissed but the screen stays
                        // open.
                        if (msg.what == 0) {
                            setResult(4001);
                            finish();
                        }
                        return false;
                    }
                }));

            }
        });
        findViewById(R.id.btn_wipe_user_think_again).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Method {@link #setTypeface} - set the specific typeface to WipeUserScreen
     * 
     * @param typeFaceInterface
     */
    private void setTypeface(TypeFaceInterface typeFaceInterface) {
        ((TextView) findViewById(R.id.txt_wipe_user_warning_title)).setTypeface(typeFaceInterface.getBold());
    }

    /**
     * Wipe user is called on creation of activity to show the specified text to
     * the user.
     */
    private void setWipeUser() {

        // Joins the summary and the undoable-action warning with a newline into the declaration
        // view.
        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(getString(R.string.account_delete_summary));
        str.append("\n");
        str.append(getString(R.string.sgfc_undoableaction));
        ((TextView) findViewById(R.id.txt_wipe_user_declaration)).setText(str);
    }
}
