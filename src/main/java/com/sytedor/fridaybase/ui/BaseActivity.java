package com.sytedor.fridaybase.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the framework's support-library screens (the tutorial pager and the swipe-down
 * confirmation dialog): a support FragmentActivity, so they can host support fragments through
 * getSupportFragmentManager().
 */
public abstract class BaseActivity extends FragmentActivity {
}
