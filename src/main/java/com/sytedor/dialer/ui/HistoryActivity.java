/*
 * Shows one phone number's call log and notes in two swipeable tabs, under a header with the
 * contact's name, photo, a call/SMS bar and a main action that opens or adds the contact. The
 * number and starting tab come from the launch intent; contact details come from a shared contact
 * cache whose change callback reloads the data and rebinds the header. The two list fragments
 * report scrolling back to the activity, which passes it to a BackScrollManager that slides the
 * header controls up, and also closes open swipe menus. Page changes are fanned out to registered
 * listeners and rebuild the options menu, which offers clearing the log on the first tab and
 * adding a note on the second.
 */
package com.sytedor.dialer.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytedor.contactInfoCache.BaseContactInfoCache;
import com.sytedor.contactphotomanager.ContactPhotoManager;
import com.sytedor.contactphotomanager.IContactPhotoManager;
import com.sytedor.customviews.SwipeItem;
import com.sytedor.dialer.DialappBaseActivity;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.DappNote;
import com.sytedor.dialer.assist.IntentHelper;
import com.sytedor.dialer.assist.MenuHelper;
import com.sytedor.dialer.assist.ProxymityCaller;
import com.sytedor.dialer.interfaces.ISwipeCache;
import com.sytedor.dialer.interfaces.OnListFragmentScrolledListener;
import com.sytedor.dialer.ui.assist.AddNoteDialogBuilder;
import com.sytedor.dialer.ui.assist.Icons;
import com.sytedor.dialer.ui.assist.TRes;
import com.sytedor.dialer.ui.assist.TypefaceSpan;
import com.sytedor.dialer.ui.calllog.BackScrollManager;
import com.sytedor.dialer.ui.calllog.HistoryLogFragment;
import com.sytedor.dialer.ui.calllog.HistoryNoteFragment;
import com.sytedor.dialer.ui.calllog.HistoryPinnedHeader;
import com.sytedor.dialer.utils.L;
import com.sytedor.dialer.utils.LoadFonts;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.fridaybase.utils.AppUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity acts as the host for its fragments: it receives cache changes, page-creation
 * events, list scroll events and swipe-menu state through the interfaces it implements.
 */
public class HistoryActivity extends DialappBaseActivity implements
        BaseContactInfoCache.ContactCacheListener, ISwipeCache, OnListFragmentScrolledListener,
        HistoryFragment.HistoryCreateListener {
    private static final String EXTRA_SCREEN = "screen";
    private static final String EXTRA_NUMBER = "number";
    private static final String EXTRA_NAME = "name";
    /**
     * Tab indexes that match the pager positions used by ViewPagerAdapter: 0 is the call log, 1 is
     * the notes list.
     */
    public static final int SCREEN_LOGS = 0;
    public static final int SCREEN_NOTES = 1;
    ViewPager mPager;
    boolean mIsKnown;
    boolean mIsPseudo;
    IContactPhotoManager mContactPhotoManager;
    ContactInfoCache mContactInfoCache;
    Resources mResources;
    /**
     * Most recent header offset passed to the scrollable header's setOffset; it is public and is
     * only written there.
     */
    public int mOffset;
    LayoutInflater mInflator;
    AddNoteDialogBuilder mAddNoteDialogBuilder;
    List<SwipeItem> mSwipeViews;
    HistoryPinnedHeader mAdapter;
    BackScrollManager mBackScrollManager;
    /**
     * True when the activity was launched to show notes. It is cleared once the notes page has
     * been selected, so a later re-creation of that page does not jump back to it.
     */
    boolean mNoteMode;
    View mControls;
    private final boolean ENABLE_PROXIMITY_CALLER = false;
    ProxymityCaller mProxymityCaller;
    private ImageButton mMainActionButton;
    Handler mHandler = new Handler();
    private ImageView mMainActionType;
    /**
     * Contact data for mNumber from the cache. It can be null, which is why mIsKnown also checks
     * for null before anything else reads it.
     */
    ContactInfo mCachedInfo;
    /**
     * Drawable resource ids resolved from theme attributes in initVariables, so the active theme
     * decides which icons the main action shows.
     */
    int ICON_CONTACTS;
    int ICON_TINYCONTACTS;
    int ICON_ADDCONTACT;
    String mNumber = null;
    private TextView mHeaderTextView;
    private ImageView mContactImageView;
    private View mHeaderOverlayView;
    private View mStatusMessageView;
    private TextView mCall_sms_text;
    private TextView mCall_sms_label;

    /**
     * Builds the intent that opens this screen. showNotes maps to SCREEN_NOTES (1) and false maps
     * to SCREEN_LOGS (0); onCreate reads both extras back.
     */
    public static Intent getLaunchIntent(String number, String name,
            boolean showNotes, Context context) {
        Intent intent = new Intent(context, HistoryActivity.class);
        intent.putExtra(EXTRA_NUMBER, number);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_SCREEN, showNotes ? SCREEN_NOTES : SCREEN_LOGS);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. Views and the cache must exist (initVariables) before listeners are
        // attached. The number must be read before refreshData queries the cache. bindData needs
        // the cached info and flags that refreshData sets.
        setContentView(R.layout.activity_history);
        configureActionBar();
        initVariables();
        initListeners();
        mNumber = getIntent().getStringExtra(EXTRA_NUMBER);
        mNoteMode = getIntent().getIntExtra(EXTRA_SCREEN, SCREEN_LOGS) == SCREEN_NOTES;
        refreshData();
        optionallyHandleVoicemail();
        // The pager adapter is set before the first options menu is built, since
        // onCreateOptionsMenu reads mPager's current page.
        setListAdapter();
        bindData(mNumber);
        try {
            // If the wallpaper fails to load, the exception is printed and the screen still opens
            // without it.
            applyWallpaper(getWallPaperPath(PreferenceApp.getInstance(mContext)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A number counts as known only when the cache says so and it also returns a non-null entry.
     * It counts as pseudo only when it is known and that entry is flagged pseudo, so mIsPseudo
     * implies mIsKnown.
     */
    private void refreshData() {
        mCachedInfo = mContactInfoCache.getContactInfo(mNumber, true);
        mIsKnown = mContactInfoCache.isKnown(mNumber) && mCachedInfo != null;
        mIsPseudo = mIsKnown && mCachedInfo.isPseudo;
    }

    private void initVariables() {
        // One TypedValue is reused for all three lookups. Each resourceId is copied out before the
        // next resolveAttribute call overwrites it.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.history_imageoverlay_icon_contact,
                outValue, true);
        ICON_CONTACTS = outValue.resourceId;
        getTheme().resolveAttribute(
                R.attr.history_imageoverlay_icon_tinycontact, outValue, true);
        ICON_TINYCONTACTS = outValue.resourceId;
        getTheme().resolveAttribute(R.attr.history_imageoverlay_icon_addcontact,
                outValue, true);
        ICON_ADDCONTACT = outValue.resourceId;
        mInflator = LayoutInflater.from(this);
        mResources = getResources();
        mHeaderTextView = (TextView) findViewById(R.id.header_text);
        mHeaderOverlayView = findViewById(R.id.photo_text_bar);
        mCall_sms_text = (TextView) findViewById(R.id.call_and_sms_text);
        mCall_sms_label = (TextView) findViewById(R.id.call_and_sms_label);
        mMainActionType = (ImageView) findViewById(R.id.main_action);
        mMainActionButton = (ImageButton) findViewById(R.id.main_action_push_layer);
        mContactImageView = (ImageView) findViewById(R.id.contact_background);
        mStatusMessageView = findViewById(R.id.voicemail_status);
        mPager = (ViewPager) findViewById(R.id.pager_history);
        mControls = findViewById(R.id.controls);
        mMainActionType.setImageResource(ICON_CONTACTS);
        mContactImageView
                .setImageResource(Icons.getInstance(this).CONTACT_BIG_KNOWN);
        mContactPhotoManager = ContactPhotoManager.getInstance(mContext);
        mContactInfoCache = ContactInfoCache.getInstance(mContext);
        mAdapter = new HistoryPinnedHeader(mContext, mControls);
        // Any message delivered to this handler starts a call to mNumber; if the call intent
        // cannot be started, a short toast is shown.
        mProxymityCaller = new ProxymityCaller(mContext, new Handler(
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            startActivity(IntentHelper.call(mContext, mNumber));
                        } catch (Exception e) {
                            Toast.makeText(mContext,
                                    getString(R.string.toast_unspported_action),
                                    Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                }));
        // The header's vertical position is driven only through mControls' Y coordinate. The
        // offset is the negated Y: an offset of 200 sets Y to -200, and getOffset reads it back as
        // 200.
        mBackScrollManager = new BackScrollManager(
                new BackScrollManager.ScrollableHeader() {

                    private View mPhoto = findViewById(R.id.contact_background_sizer);
                    private View mHeader = mHeaderOverlayView;
                    private View mSeparator = findViewById(R.id.blue_separator);

                    @Override
                    public void setOffset(int offset) {
                        L.d("HSTO", "offset " + offset);
                        mOffset = offset;
                        mControls.setY(-offset);
                    }

                    @Override
                    public int getOffset() {
                        return (int) -mControls.getY();
                    }

                    @Override
                    public void animateY(int toY) {
                        L.d("HSTO", "animate " + toY);
                        // Any running header animation is cancelled first, so a new target does
                        // not compete with an animation already in progress.
                        mControls.animate().cancel();
                        mControls.animate().y(-toY).setDuration(250).start();
                    }

                    @Override
                    public int getMaximumScrollableHeaderOffset() {
                        // Limit on how far the header can scroll. With the name overlay visible,
                        // the photo can slide until only the overlay remains: photo 600 px and
                        // overlay 120 px give 480. Otherwise the photo plus the separator can
                        // leave: 600 + 4 gives 604.
                        int dy = 0;
                        dy = (mHeader.getVisibility() == View.VISIBLE) ? mPhoto
                                .getHeight() - mHeader.getHeight() : mPhoto
                                .getHeight() + mSeparator.getHeight();

                        return dy;
                    }
                });
    }

    /**
     * Only called when mIsKnown is true, so mCachedInfo is non-null here. Android's getTypeLabel
     * turns the phone type into its localized label, and uses the custom label text for custom
     * types.
     */
    private String getLabel() {
        int label_type = mCachedInfo.label_type;
        return (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                mContext.getResources(), label_type, mCachedInfo.label);
    }

    @Override
    protected void setTypeFace(LoadFonts loadFonts) {
        mHeaderTextView.setTypeface(loadFonts.getPrimary());
        mCall_sms_text.setTypeface(loadFonts.getPrimary());
        mCall_sms_label.setTypeface(loadFonts.getSecondary());
        super.setTypeFace(loadFonts);
    }

    /**
     * Tests whether a photo URI can actually be read by decoding it into a full bitmap and
     * recycling it at once. Any exception counts as invalid. Decoding can be slow, which is why
     * setPhoto calls this off the main thread.
     */
    private boolean isUriValid(Uri uri) {
        boolean valid = false;
        try {
            Bitmap b = MediaStore.Images.Media.getBitmap(
                    getContentResolver(), uri);
            b.recycle();
            valid = true;
        } catch (Exception e) {

        }
        return valid;
    }

    private void initListeners() {
        // Registers for cache changes so onCacheChanged can rebind the header. onDestroy removes
        // this registration again.
        mContactInfoCache.registerCacheListeners(this);
        mMainActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a known contact, the contact card is opened only if some app can handle the
                // intent; if none can, or starting it throws, a toast is shown. An unknown number
                // gets the add-contact dialog instead.
                if (mIsKnown) {
                    try {
                        Intent intent = IntentHelper.viewContact(
                                mCachedInfo.contact_id, mNumber);
                        if (AppUtils.isIntentOpenable(mContext, intent)) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(mContext, getString(R.string.toast_unspported_action), Toast.LENGTH_LONG).show();
                        }
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(mContext, getString(R.string.toast_unspported_action), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                } else {
                    CustomDialog.showAddContactDialog(mContext, mNumber, null);
                }
            }
        });
        findViewById(R.id.call_and_sms_main_action).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            startActivity(IntentHelper.call(mContext, mNumber));
                        } catch (Exception e) {
                            Toast.makeText(mContext,
                                    getString(R.string.toast_unspported_action),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        findViewById(R.id.call_and_sms_icon).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            startActivity(IntentHelper.message(mContext, mNumber));
                        } catch (Exception e) {
                            Toast.makeText(mContext,
                                    getString(R.string.toast_unspported_action),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onStart() {
        // The contact cache runs only while the activity is visible; onStop stops it again.
        mContactInfoCache.start();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mContactInfoCache.stop();
        super.onStop();
    }
    
    private static final String ADD_NOTE_DIALOG_SHOWING = "adnotdialogshowing";

    @Override
	protected void onSaveInstanceState(Bundle outState) {
    	// Saves whether the add-note dialog is on screen, plus the builder's own state, so the
    	// dialog can be rebuilt after re-creation.
    	boolean mIsDialogShowing = (mAddNoteDialogBuilder != null) && mAddNoteDialogBuilder.getDialog().isShowing();
    	outState.putBoolean(ADD_NOTE_DIALOG_SHOWING, mIsDialogShowing);
    	if(mAddNoteDialogBuilder != null){
    		mAddNoteDialogBuilder.save(outState);
    	}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		boolean isDialogShowing = savedInstanceState.getBoolean(ADD_NOTE_DIALOG_SHOWING, false);
		if(isDialogShowing){
			// The builder is rebuilt with null number and note; restore() is expected to fill it
			// back in from the saved bundle before the dialog is shown again.
			mAddNoteDialogBuilder = new AddNoteDialogBuilder(mContext, null, null);
			mAddNoteDialogBuilder.restore(savedInstanceState);
			mAddNoteDialogBuilder.getDialog().show();
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void bindData(String number) {
        // numbers starting with "-" are private/unknown callers
        boolean showCallAndSmsArea = mNumber != null
                && !mNumber.startsWith("-");
        // For an unknown number the header shows an add-to-contacts prompt instead of a name; a
        // hidden number later overwrites this with "-".
        if (!mIsKnown) {
            mHeaderTextView.setText(mResources
                    .getString(R.string.recentCalls_addToContact));
        } else {
            mHeaderTextView.setText(mCachedInfo.name);
        }
        mCall_sms_text.setText(getString(R.string.sfc_call) + " " + mNumber);
        int mainActionIcon;
        // A label row appears only for known contacts with a non-null label. INVISIBLE, rather
        // than GONE, keeps the row's space so the layout does not shift.
        if (mIsKnown) {
            mainActionIcon = ICON_CONTACTS;
            String label = getLabel();
            if (label != null) {
                mCall_sms_label.setText(label);
                mCall_sms_label.setVisibility(View.VISIBLE);
            } else {
                mCall_sms_label.setVisibility(View.INVISIBLE);
            }
        } else {
            mainActionIcon = ICON_ADDCONTACT;
            mCall_sms_label.setVisibility(View.INVISIBLE);
        }
        if (showCallAndSmsArea) {
            mControls.findViewById(R.id.call_and_sms).setVisibility(
                    View.VISIBLE);
        } else {
            mHeaderTextView.setText("-");
            mControls.findViewById(R.id.call_and_sms).setVisibility(View.GONE);
        }
        // The photo loads asynchronously, so the main action icon set below can be replaced once
        // setPhoto's posted runnable runs.
        setPhoto();
        mMainActionType.setVisibility(View.VISIBLE);
        mMainActionType.setImageResource(mainActionIcon);
        mMainActionButton.setVisibility(View.VISIBLE);
        mHeaderTextView.setVisibility(View.VISIBLE);
        mHeaderOverlayView.setVisibility(View.VISIBLE);
        findViewById(R.id.frame).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Undoes the listener registration from initListeners and destroys loader 0 before the
        // activity goes away.
        mContactInfoCache.unRegisterCacheListeners(this);
        getLoaderManager().destroyLoader(0);
        super.onDestroy();
    }

    private void setPhoto() {
        // The URI check runs on a worker thread because it decodes the whole image. The result is
        // posted back through mHandler, which was created on the main thread, since views may only
        // be touched there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri photoUri = null;
                if (mIsKnown) {
                    photoUri = getDisplayPhotoUri();
                    if (!isUriValid(photoUri)) {
                        photoUri = null;
                    }
                }
                final Uri uri = photoUri;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A readable display-photo URI is preferred. Otherwise the photo is loaded
                        // by the photo id the cache holds for the number, which also covers
                        // unknown numbers.
                        if (uri != null)
                            mContactPhotoManager.loadPhoto(mContactImageView,
                                    uri, true, !mIsKnown);
                        else {
                            mContactPhotoManager.loadPhoto(mContactImageView,
                                    mContactInfoCache.getPhotoId(mNumber), true,
                                    !mIsKnown ? true : false);
                        }
                        // Final icon choice: the tiny-contact icon for pseudo contacts, the
                        // contacts icon for other known contacts, and add-contact for unknown
                        // numbers.
                        mMainActionType
                                .setImageResource(mIsKnown ? (mIsPseudo ? ICON_TINYCONTACTS
                                        : ICON_CONTACTS)
                                        : ICON_ADDCONTACT);
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the full-size photo URI by appending the contact id to the Contacts content URI and
     * then the display-photo path segment. A contact id of -1 means there is no contact, and the
     * result is null.
     */
    public Uri getDisplayPhotoUri() {
        long contactId = mCachedInfo.contact_id;
        Uri uri = contactId != -1 ? Uri.withAppendedPath(
                ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI, contactId),
                ContactsContract.Contacts.Photo.DISPLAY_PHOTO) : null;
        return uri;
    }

    private void configureActionBar() {
        // getActionBar returns null when the theme has no action bar, so all configuration is
        // skipped in that case.
        final ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(true);
            ab.setTitle(R.string.sgfc_call_history);
            fixAbClickAreaIssue(ab);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history_options, menu);
        // The menu is built per tab: page 0 (call log) shows the clear-interaction item, and any
        // other page (notes) shows add-note. The page listener calls invalidateOptionsMenu so this
        // runs again after each tab switch.
        int pos = mPager.getCurrentItem();
        if (pos == 0) {
            menu.findItem(R.id.menu_history_clear_intercation).setVisible(true);
            menu.findItem(R.id.menu_history_add_note).setVisible(false);
        } else {
            menu.findItem(R.id.menu_history_clear_intercation).setVisible(
                    false);
            menu.findItem(R.id.menu_history_add_note).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Applies the app's font to the menu items each time the menu is about to be shown.
        MenuHelper.getInstance().setTypeFace(menu, null, mContext);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        case R.id.menu_history_clear_intercation:
            CustomDialog.showClearLogDialog(mContext, mNumber);
            break;
        case R.id.menu_history_add_note:
            showAddNoteDialog(null);
            break;
        case R.id.menu_history_edit_action:
            // The edit action opens the dialer with this number; the case has no break and
            // continues into default, which only breaks.
            startActivity(IntentHelper.dial(mNumber));
        default:
            break;
        }
        return true;
    }

    /**
     * Any previous builder is destroyed before it is replaced, so at most one add-note builder is
     * live. A null note opens the dialog for a new note; a non-null note is passed to the builder
     * to edit.
     */
    public void showAddNoteDialog(DappNote note) {
        if (mAddNoteDialogBuilder != null) {
            mAddNoteDialogBuilder.destroy();
        }
        mAddNoteDialogBuilder = new AddNoteDialogBuilder(mContext, mNumber,
                note);
        mAddNoteDialogBuilder.getDialog().show();
    }

    @Override
    protected void onActivityResult(int reqid, int resid, Intent data) {
        // The note dialog's contact pick (request 19) comes back here. The builder gets the result
        // first; unhandled results fall through to super.
        if (mAddNoteDialogBuilder == null || !mAddNoteDialogBuilder.handleActivtyResult(reqid, resid, data)) {
            super.onActivityResult(reqid, resid, data);
        }
    }

    /**
     * Voicemail status and container are hidden on every create.
     */
    private void optionallyHandleVoicemail() {
        View voicemailContainer = findViewById(R.id.voicemail_container);
        mStatusMessageView.setVisibility(View.GONE);
        voicemailContainer.setVisibility(View.GONE);
    }

    private void setListAdapter() {
        // The indicator is bound to the pager and takes over its page-change callbacks;
        // mOnPageChangeListener is attached through the indicator instead.
        mPager.setAdapter(new ViewPagerAdapter(getFragmentManager()));
        TabPageIndicator tabs = (TabPageIndicator) findViewById(R.id.indicator);
        tabs.setViewPager(mPager);
        tabs.setOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Supplies exactly two pages. Both fragments receive mNumber under the same key the launch
     * intent uses, and any position other than 0 or 1 throws.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_NUMBER, mNumber);
            ListFragment fragment;
            switch (position) {
            case 0:
                fragment = new HistoryLogFragment();
                fragment.setArguments(bundle);
                break;
            case 1:
                fragment = new HistoryNoteFragment();
                fragment.setArguments(bundle);
                break;
            default:
                throw new IllegalStateException("No fragment at position "
                        + position);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence charSequence;
            if (position == 0) {
                charSequence = new SpannableString(getString(
                        R.string.sgfc_call_log).toUpperCase(
                        Locale.getDefault()));
            } else {
                charSequence = new SpannableString(getString(
                        R.string.sfc_notes).toUpperCase(Locale.getDefault()));
            }

            // Tab titles use 60% of the action-bar title text size: a 20 px dimension gives 12 px.
            // The spans apply the primary font at that size, then bold, over the whole uppercased
            // title.
            float textSize = getResources().getDimension(
                    TRes.getInstance(mContext).TS_AB_TITLE)
                    * 6.0f / 10.0f;
            ((Spannable) charSequence).setSpan(new TypefaceSpan(
                    LoadFonts.getInstance(mContext).getPrimary(), textSize), 0,
                    charSequence.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Spannable) charSequence).setSpan(new StyleSpan(Typeface.BOLD), 0,
                    charSequence.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return charSequence;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Forwards every pager event to the listeners in mPageChangeListeners. A page selection also
     * rebuilds the options menu for the new tab.
     */
    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int pos) {
            for (ViewPager.OnPageChangeListener p : getPageChangeListeners()) {
                p.onPageSelected(pos);
            }
            invalidateOptionsMenu();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            for (ViewPager.OnPageChangeListener p : getPageChangeListeners()) {
                p.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            for (ViewPager.OnPageChangeListener p : getPageChangeListeners()) {
                p.onPageScrollStateChanged(state);
            }
        }
    };

    /**
     * The cache has new data: re-query the number and rebind the whole header, which also restarts
     * the photo load.
     */
    @Override
    public void onCacheChanged() {
        refreshData();
        bindData(mNumber);
    }

    @Override
    public void onHistoryPageCreated(int page) {
        // Once the notes page (1) has been created and the activity was opened in note mode, the
        // tab is switched to notes. The flag is cleared only if the indicator was found, so a
        // missing indicator allows another try on the next creation.
        if (page == 1 && mNoteMode) {
            try {
                TabPageIndicator tabs = (TabPageIndicator) findViewById(R.id.indicator);
                if (tabs != null) {
                    tabs.setCurrentItem(1);
                    mNoteMode = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created lazily; it holds the swipe items whose menus are currently open.
     */
    @Override
    public List<SwipeItem> getSwipeViewList() {
        if (mSwipeViews == null) {
            mSwipeViews = new ArrayList<SwipeItem>(2);
        }
        return mSwipeViews;
    }

    /**
     * Returns false when nothing was open. Otherwise each item is turned back to its front view,
     * the list is emptied and true is returned.
     */
    @Override
    public boolean hideAllSwipeItems() {
        if (mSwipeViews == null || mSwipeViews.size() == 0)
            return false;
        for (SwipeItem swipeItem : mSwipeViews) {
            swipeItem.showFrontView();
        }
        mSwipeViews.clear();
        return true;
    }

    /**
     * Opening one item's menu first closes all others and then records the new one, so only the
     * latest menu stays open.
     */
    private final SwipeItem.MenuStateListener mMenuStateListener = new SwipeItem.MenuStateListener() {
        @Override
        public void onMenuShown(SwipeItem view) {
            hideAllSwipeItems();
            getSwipeViewList().add(view);
        }

        @Override
        public void onMenuHidden(SwipeItem item) {
            getSwipeViewList().remove(item);
        }
    };

    @Override
    public SwipeItem.MenuStateListener getMenuStateListener() {
        return mMenuStateListener;
    }

    /**
     * Closes open swipe menus as soon as the user starts dragging a list.
     */
    @Override
    public void onListFragmentScrollStateChange(int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            hideAllSwipeItems();
        }
    }

    @Override
    public void onListFragmentScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // List scroll positions drive the header offset through BackScrollManager and the
        // scrollable header defined in initVariables.
        mBackScrollManager.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Listeners that receive the forwarded pager events; setPageChangeListeners replaces this list
     * as a whole rather than adding to it.
     */
    List<ViewPager.OnPageChangeListener> mPageChangeListeners = new ArrayList<ViewPager.OnPageChangeListener>(
            3);

    public List<ViewPager.OnPageChangeListener> getPageChangeListeners() {
        return mPageChangeListeners;
    }

    public void setPageChangeListeners(
            List<ViewPager.OnPageChangeListener> mPageChangeListeners) {
        this.mPageChangeListeners = mPageChangeListeners;
    }
}
