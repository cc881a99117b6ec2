/*
 * Applies the application's base theme and registers with the application's theme listener list
 * from onCreate until onDestroy. Fonts are tracked by comparing ID_Fonts with the shared LoadFonts
 * ID in onStart and onFontInitialized, so the action bar title is restyled only when the font set
 * changes. call and message store the search text of a KitkatActivity in the static QUERY, start
 * the intent, then save QUERY on a new thread as a successful search suggestion. knock sends to
 * the Knock app, checking its installed version first.
 */
package com.sytedor.dialer;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Toast;

import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.IntentHelper;
import com.sytedor.dialer.assist.SearchSuggestionHelper;
import com.sytedor.dialer.interfaces.IDialerAction;
import com.sytedor.dialer.interfaces.IThemeHelper;
import com.sytedor.dialer.interfaces.IWallPaper;
import com.sytedor.dialer.interfaces.ThemeAndFontListener;
import com.sytedor.dialer.ui.KitkatActivity;
import com.sytedor.dialer.ui.assist.HighLighter;
import com.sytedor.dialer.ui.assist.Icons;
import com.sytedor.dialer.ui.assist.TRes;
import com.sytedor.dialer.ui.assist.TypefaceSpan;
import com.sytedor.dialer.utils.LoadFonts;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.fridaybase.ui.BaseActivityIcsAbove;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.dialer.utils.L;

/**
 * Base activity of the dialer: applies the theme and fonts and handles the
 * call, message and knock actions.
 */
public abstract class DialappBaseActivity extends BaseActivityIcsAbove implements
        ThemeAndFontListener, IDialerAction {

    /**
     * Bundle key under which mFirstLaunch is saved and restored.
     */
    private static final String KEY_FIRST_LAUNCH = "kflnch";

    /**
     * False until onStart, so onFontInitialized skips any font set that arrives earlier, and
     * onStart applies it instead.
     */
    boolean IsViewGenerated = false;

    /**
     * Holds the ID of the font set last applied; -1 means none yet.
     */
    private int ID_Fonts = -1;

    /**
     * Static, so it is shared by every instance; the background task reads whatever value it holds
     * when it runs.
     */
    static String QUERY;

    /**
     * True on a fresh launch until the first onResume. A restored bundle normally carries false,
     * because state is usually saved after a resume.
     */
    protected boolean mFirstLaunch;

    @Override
    protected void onCreate(Bundle bundle) {
        // Assigned first so that every later step, including the theme and font callbacks, sees a
        // non-null context.
        mContext = this;
        IsViewGenerated = false;
        super.onCreate(bundle);
        mFirstLaunch = true;
        // The application must implement IThemeHelper, and the theme has to be set before any
        // layout is inflated to take effect.
        setTheme(((IThemeHelper) getApplication()).getBaseTheme());
        ((DialerApplication) getApplication()).mTListeners.add(this);
        if (bundle != null) {
            mFirstLaunch = bundle.getBoolean(KEY_FIRST_LAUNCH);
        }
    }

    @Override
    protected void onDestroy() {
        ((DialerApplication) getApplication()).mTListeners.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        IsViewGenerated = true;
        LoadFonts fonts = LoadFonts.getInstance();
        if (fonts != null) {
            // If the last applied ID is 2 and the shared set's ID is 2, nothing happens; if it is
            // 3, the title is restyled and 3 is stored.
            if (ID_Fonts == -1 || ID_Fonts != fonts.ID) {
                setTypeFace(fonts);
                ID_Fonts = fonts.ID;
            }
        } else {
            ((DialerApplication) getApplication()).initFonts();
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        // The shared resource helpers are refreshed on every resume, so settings changed elsewhere
        // are picked up.
        Icons.refresh(mContext);
        TRes.refresh(mContext);
        HighLighter.refresh(mContext);
        mFirstLaunch = false;
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_FIRST_LAUNCH, mFirstLaunch);
    }

    /**
     * Recreates the activity only when the two values differ; with theme 2 and model 2 nothing
     * happens.
     */
    public void onThemeChanged(int theme, int model) {
        if (model != theme) {
            recreate();
        }
    }

    public void onFontInitialized(final LoadFonts fonts) {
        if (isValid() && IsViewGenerated
                && (ID_Fonts == -1 || ID_Fonts != fonts.ID)) {
            setTypeFace(fonts);
            ID_Fonts = fonts.ID;
        }
    }

    protected void setTypeFace(final LoadFonts fonts) {
        // Any exception, such as a missing action bar, leaves the title as it was.
        try {
            SpannableString s = new SpannableString(getActionBar().getTitle());
            s.setSpan(
                    new TypefaceSpan(fonts.getPrimary(), getResources()
                            .getDimension(TRes.getInstance(mContext).TS_AB_TITLE)), 0,
                    s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            getActionBar().setTitle(s);
        } catch (Exception e) {
        }
    }

    protected void fixAbClickAreaIssue(ActionBar ab) {
        // below API 18 the launcher icon is used as the action bar logo
        if (Build.VERSION.SDK_INT < 18) {
            ab.setIcon(R.drawable.ic_launcher);
            ab.setDisplayUseLogoEnabled(true);
        }
    }

    /**
     * Uses the given preferences or the shared instance, and returns null when no wallpaper
     * location is stored.
     */
    public String getWallPaperPath(PreferenceApp prefHelper) {
        return (prefHelper == null ? PreferenceApp.getInstance(mContext)
                : prefHelper).getString("walpaploc", null);
    }

    public void applyWallpaper(String path) {
        // A null path makes the window background transparent, and then the frame restores its
        // default wallpaper.
        if (path == null) {
            getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        ((IWallPaper) findViewById(R.id.frame)).setWallPaper(path);
    }

    public void call(String number) {
        // The search text is read before the intent starts, while the search view still holds it.
        if (mContext instanceof KitkatActivity) {
            QUERY = ((KitkatActivity) mContext).getSearchView().getText()
                    .toString();
        }
        try {
            startActivity(IntentHelper.call(this, number));
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.toast_unexpected_error,
                    Toast.LENGTH_SHORT).show();
        }
        new Thread(mAddQueryTask).start();
    }

    public void message(String number) {
        if (mContext instanceof KitkatActivity) {
            QUERY = ((KitkatActivity) mContext).getSearchView().getText()
                    .toString();
        }
        try {
            startActivity(IntentHelper.message(this, number));
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.toast_unexpected_error,
                    Toast.LENGTH_SHORT).show();
        }
        new Thread(mAddQueryTask).start();
    }

    public void knock(String number) {
        // Versions above 9 get any number directly; for example, version 10 sends at once, while
        // version 9 first needs cached contact info for the number.
        int knockVersion = AppUtils.getVersionCode(mContext, "com.sytedor.knock");
        Uri uri = Uri.parse("smsto:" + number);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.setPackage("com.sytedor.knock");
        // older versions of Knock are only sent known contacts
        if (knockVersion > 9) {
            startActivity(i);
        } else {
            ContactInfo info = ContactInfoCache.getInstance(mContext).getContactInfo(number, true);
            if (info != null) {
                try {
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(mContext, R.string.toast_unexpected_error,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // Without contact info, the user sees a message and nothing is sent.
                L.toast(mContext, "wait for update to send ");
            }
        }
    }

    /**
     * Runs off the UI thread; TextUtils.isEmpty already covers null, so null or empty queries are
     * never stored.
     */
    Runnable mAddQueryTask = new Runnable() {
        public void run() {
            if (mContext instanceof KitkatActivity) {
                String query = QUERY;
                if (query != null && !TextUtils.isEmpty(query)) {
                    SearchSuggestionHelper helper = new SearchSuggestionHelper();
                    helper.addSuccessfulQuery(query, mContext);
                }
            }
        }
    };

}
