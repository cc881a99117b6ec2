/*
 * Hosts the dialer settings as a list of headers that open preference fragments. After the headers
 * load from XML, it retitles them and marks some with a highlighted PRO badge. An int "type"
 * extra, set by getLaunchIntent, picks a header to open on create or on a new intent by finding
 * its position in the cached list. When the user taps Up, the public boolean flags go back to the
 * caller as result extras. Results from the wipe-user and change-device screens are passed on
 * before finishing, and an issue scan runs on a background thread each time the activity starts.
 */
package com.sytedor.dialer.ui.settings;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;
import android.widget.Toast;

import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ProblemHelper;
import com.sytedor.dialer.ui.assist.UiNotificationHelper;
import com.sytedor.dialer.constants.DialerConstants;

import java.util.List;
import java.util.Locale;

public final class SettingsActivity extends PreferenceActivity  {
    
    /**
     * Keys under which the public boolean flags below are put into the result Intent.
     */
    public static final String EXTRA_THEMECHANGE = "extshemecng";
    
    public static final String EXTRA_WALLPAPERCHANGE = "extswpcng";
    
    public static final String EXTRA_LOGGEDOUT = "extslgout";
    
    public static final String EXTRA_DELETED = "extsdeleted";
    
    public static final String EXTRA_CHANGE_DEVICE = "extchngdevice";
    
    /**
     * The list the framework passed to onBuildHeaders, kept for position lookups; while it is
     * null, getPositionof returns 0 and configureFromIntent opens nothing.
     */
    List<Header> mHeaders;
    
    UiNotificationHelper mUiNotificationHelper;
    
    Context mContext;

    public boolean THEME_CHANGED = false;
    
    public boolean WALLPAPER_CHANGED = false;
    
    public boolean ACCOUNT_DELETED = false;
    
    public boolean ACCOUNT_LOGOUT = false;
    
    public boolean ACCOUNT_CHANGE_DEVICE = false;
    
    /**
     * Page constants are the header ids from the headers XML, so callers can pass them as the
     * header argument of getLaunchIntent.
     */
    public static final int PAGE_ACCOUNTS = R.id.header_accounts;
    
    public static final int PAGE_APPEARANCE = R.id.header_appearance;
    
    public static final int PAGE_ADVANCED = R.id.header_advanced;
    
    public static final int PAGE_GO_PRO = R.id.header_go_pro;
    
    public static final int PAGE_HELP = R.id.header_help;
    
    public static final int PAGE_ISSUES = R.id.header_issues;
    
    public static final int PAGE_ABOUT = R.id.header_about;
    
    public static final int PAGE_SYNC_RESTORE = R.id.header_sync_restore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the background issue scan and for toasts.
        mContext = this;
        mUiNotificationHelper = new UiNotificationHelper(SettingsActivity.this);
        final ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_transparent_dark_holo));
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        }
        // Only opens a header if mHeaders has already been filled by onBuildHeaders; otherwise the
        // header list is shown as usual.
        configureFromIntent(getIntent());
    }
    
    @Override
    protected void onStart() {
        // The scan runs off the main thread on every start and is not waited for, so its results
        // may arrive after the screen is visible.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                ProblemHelper.findIssues(mContext);
            }
        }).start();
        super.onStart();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        configureFromIntent(intent);
        super.onNewIntent(intent);
    }
    
    /**
     * PreferenceActivity only creates a header fragment whose class name passes this check, so a
     * new settings fragment must be added here or it will not open.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return AboutFragment.class.getName().equals(fragmentName)
                || AccountFragment.class.getName().equals(fragmentName)
                || BehaviorFragment.class.getName().equals(fragmentName)
                || FeatureFragment.class.getName().equals(fragmentName)
                || AppearanceFragment.class.getName().equals(fragmentName)
                || SyncAndRestoreFragment.class.getName().equals(fragmentName)
                || AdvancedFragment.class.getName().equals(fragmentName);
    }

    public void configureFromIntent(Intent intent) {
        if (intent != null) {
            try {
                // -1 is the default when no "type" extra exists and means no header was requested.
                final int id = intent.getIntExtra("type", -1);
                if (id != -1) {
                    final int position = getPositionof(id);
                    // getPositionof returns 0 rather than -1 for an unknown id, so the id
                    // comparison is what stops header 0 from opening by mistake. Example: type =
                    // PAGE_ABOUT, found at index 5, gives onHeaderClick(header 5, 5). Any
                    // exception is swallowed and the list stays shown.
                    if (position != -1 && mHeaders != null && mHeaders.get(position).id == id) {
                        onHeaderClick(mHeaders.get(position), position);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Linear scan that returns the first index whose header id matches, or 0 when nothing matches
     * or the headers are not built.
     */
    public int getPositionof(int id) {
        if (mHeaders != null) {
            for (int i = 0; i < mHeaders.size(); i++) {
                if (mHeaders.get(i).id == id) {
                    return i;
                }
            }
        }
        return 0;
    }
    
    public static Intent getLaunchIntent(Context context, int whichhdr) {
        Intent intent = new Intent(context, SettingsActivity.class);
        // Clears activities above an existing settings instance in the task, so the requested
        // header opens on top of the stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", whichhdr);
        return intent;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.preference_headers, target);
        // Titles are overwritten after loading. Because getPositionof falls back to 0, an id
        // missing from the XML would make its line retitle the first header instead.
        mHeaders = target;
        mHeaders.get(getPositionof(R.id.header_accounts)).title = getString(R.string.settings_account_label);
        mHeaders.get(getPositionof(R.id.header_help)).title = getString(R.string.sfc_tutorial);
        mHeaders.get(getPositionof(R.id.header_issues)).title = getString(R.string.sfc_alerts);
        mHeaders.get(getPositionof(R.id.header_about)).title = getString(R.string.sfc_about);
        // The localized word for "advanced" is formatted into the generic settings-title string.
        mHeaders.get(getPositionof(R.id.header_advanced)).title = getString(R.string.sg_T_settings,getString(R.string.sfc_advanced));
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(getString(R.string.sgfc_look_and_feel));
        sb = appendPro(sb);
        mHeaders.get(getPositionof(R.id.header_appearance)).title = sb;
        SpannableStringBuilder sb4 = new SpannableStringBuilder();
        sb4.append(getString(R.string.settings_SyncAndRestore_title));
        sb4 = appendPro(sb4);
        mHeaders.get(getPositionof(R.id.header_sync_restore)).title = sb4;
        SpannableStringBuilder prot = new SpannableStringBuilder();
        prot.append(getString(R.string.dialapp_pro_heading,getString(R.string.app_name_dialer)+" "+getString(R.string.sfc_pro)));
        // Unlike the badge headers, the go-pro title gets a green foreground span over its whole
        // length and no background.
        prot.setSpan(new ForegroundColorSpan(Color.parseColor("#39db5f")), 0,prot.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mHeaders.get(getPositionof(R.id.header_go_pro)).title = prot;
        
    }
    
    /**
     * Mutates and returns the same builder: it appends a two-space gap, then a badge of two
     * spaces, the upper-cased pro text and two spaces, and applies a background color and a 0.95
     * size only to the badge. Example: a 13-character title becomes length 15 after the gap, so
     * start = 15, and the 7-character "  PRO  " badge is spanned over 15..22.
     */
    public SpannableStringBuilder appendPro(SpannableStringBuilder sb){
        sb.append("  ");
        final int start = sb.length();
        sb.append("  ");
        sb.append(getString(R.string.sfc_pro).toUpperCase(Locale.getDefault()));
        sb.append("  ");
        sb.setSpan(new BackgroundColorSpan(Color.parseColor("#197b30")), start,sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new RelativeSizeSpan(0.95F), start,sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    @Override
    public void onHeaderClick(Header header, int position) {
        // The issues header shows the helper's notification when issues exist, or a toast
        // otherwise, and still falls through to super so the header's own target is handled.
        if (header.id == R.id.header_issues) {
            if (mUiNotificationHelper != null && mUiNotificationHelper.hasIssues()) {
                mUiNotificationHelper.show();
            } else {
                Toast.makeText(mContext, "The current build is free of any known issues.",Toast.LENGTH_LONG).show();
            }
        }
        super.onHeaderClick(header, position);
    }

    /**
     * True only when both resource flags are false, meaning users can change neither the sort
     * order nor the display order.
     */
    public static boolean isEmpty(final Context context) {
        return !context.getResources().getBoolean(R.bool.config_sort_order_user_changeable)
                && !context.getResources().getBoolean(R.bool.config_display_order_user_changeable);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up returns four of the flags with RESULT_OK; the change-device flag is only added by
            // getResultIntent.
            case android.R.id.home:
                final Intent in = new Intent();
                in.putExtra(EXTRA_THEMECHANGE, THEME_CHANGED);
                in.putExtra(EXTRA_WALLPAPERCHANGE, WALLPAPER_CHANGED);
                in.putExtra(EXTRA_LOGGEDOUT, ACCOUNT_LOGOUT);
                in.putExtra(EXTRA_DELETED, ACCOUNT_DELETED);
                setResult(RESULT_OK, in);
                finish();
                return true;
        }
        return false;
    }
    
    /**
     * Fills the given Intent, or a new one when it is null, with all five flags and returns it.
     */
    public Intent getResultIntent(Intent in){
        if(null==in){
            in = new Intent();
        }
        in.putExtra(EXTRA_THEMECHANGE, THEME_CHANGED);
        in.putExtra(EXTRA_WALLPAPERCHANGE, WALLPAPER_CHANGED);
        in.putExtra(EXTRA_LOGGEDOUT, ACCOUNT_LOGOUT);
        in.putExtra(EXTRA_DELETED, ACCOUNT_DELETED);
        in.putExtra(EXTRA_CHANGE_DEVICE, ACCOUNT_CHANGE_DEVICE);
        return in;
    }
    
    @Override
    public void finish() {
        super.finish();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DialerConstants.ActivityRequestConstants.ACTIVITY_WIPEUSER:
                // The custom codes 4001 and 4002 are passed on with the child's data so this
                // activity's caller receives them; any other result code is ignored.
                if (resultCode == 4001) {
                    setResult(4001,data);
                    finish();
                }
                break;
            case DialerConstants.ActivityRequestConstants.ACTIVITY_CHANGEDEVICE:
                if (resultCode == 4002) {
                    setResult(4002,data);
                    finish();
                }
                break;
        }
    }
}
