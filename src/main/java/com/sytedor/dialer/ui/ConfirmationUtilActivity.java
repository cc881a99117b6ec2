/*
 * Subclass of the Wear confirmation activity that adds no behavior.
 */
package com.sytedor.dialer.ui;

import android.support.wearable.activity.ConfirmationActivity;

public class ConfirmationUtilActivity extends ConfirmationActivity {
}
