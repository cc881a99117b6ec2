/*
 * Runs a five-page help tour in a ViewPager, with previous and next buttons and an image and title
 * that follow the current page. onCreate inflates the layout, then init loads titles and icons,
 * builds one HelpPageFragment per page and opens the page for the help type in the launch intent.
 * Only after that does initListeners attach the page and button listeners. Help types and page
 * numbers share the same constants, but types 0 and 4 trade places: HELP_TNINE opens page 4 and
 * HELP_GUEST opens page 0. The lookups for page text, icon and title follow the same arrangement.
 */
package com.sytedor.dialer.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.dialer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Help activity to show help screen
 *
 */
public class HelpActivity extends BaseFragmentActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help);
        init();
        initListeners();
    }

    final static String EXTRA_BUNDLE = "extra";

    /**
     * onClick and handleButtons treat page 4 as the last page, which matches only while this count
     * is 5.
     */
    static int PAGE_COUNT = 5;
    String[] mSuggestionTitleList;
    ViewPager myViewPager;
    List<Fragment> mFragments;
    MyPageAdapter mMyPageAdapter;
    ArrayList<Integer> mDrawableList;

    public static final int HELP_TNINE = 0;
    public static final int HELP_SUGGESTION = 1;
    public static final int HELP_MISSEDCALL = 2;
    public static final int HELP_QUICKTEXT = 3;
    public static final int HELP_GUEST = 4;



    /**
     * The help type is stored as an int extra and turned into a page by getPageNo in init;
     * NEW_TASK lets callers without an activity start it, and CLEAR_TASK removes whatever else is
     * in that task.
     */
    public static Intent getLaunchIntent(Context context, int helpType) {

        Intent launIntent = new Intent(context, HelpActivity.class);
        launIntent.putExtra(EXTRA_BUNDLE, helpType);
        launIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return launIntent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_previous_suggestions:
                if (myViewPager != null) {
                    // No lower-bound check is needed because ViewPager clamps a target below 0 to
                    // the first page.
                    myViewPager.setCurrentItem(myViewPager.getCurrentItem() - 1, true);
                }
                break;

            case R.id.btn_next_suggestions:
                if (myViewPager != null) {
                    // On the last page this button carries the exit label set in handleButtons and
                    // closes the activity instead of paging.
                    if (myViewPager.getCurrentItem() == 4) {
                        finish();
                    } else {
                        myViewPager.setCurrentItem(myViewPager.getCurrentItem() + 1, true);
                    }
                }

                break;
        }
    }

    private void init() {
        mSuggestionTitleList = getResources().getStringArray(R.array.SuggestionsTitle);
        // Index i holds the icon that getHelpIcons returns for page i; handleButtons reads it by
        // position.
        mDrawableList = new ArrayList<Integer>(5);
        for (int i = 0; i < PAGE_COUNT; i++) {
            mDrawableList.add(getHelpIcons(i));
        }

        myViewPager = (ViewPager) findViewById(R.id.pager_suggestions);

        mFragments = getFragments();
        mMyPageAdapter = new MyPageAdapter(getSupportFragmentManager(), mFragments);
        myViewPager.setAdapter(mMyPageAdapter);

        Bundle b = getIntent().getExtras();
        // With no help type in the intent the pager stays on page 0, and the else branch sets that
        // page's image and title and hides the previous button by hand.
        if (b != null && b.containsKey(EXTRA_BUNDLE)) {

            // Example: an extra of HELP_TNINE (0) gives page 4, so the pager opens on the last
            // page and handleButtons puts the exit label on the next button.
            int i = getPageNo(b.getInt(EXTRA_BUNDLE));
            myViewPager.setCurrentItem(i);
            handleButtons(i);
        } else {
            ((ImageView) findViewById(R.id.img_suggestions)).setImageResource(mDrawableList.get(0));
            ((TextView) findViewById(R.id.txt_title_suggestions)).setText(getTitle(0));
            findViewById(R.id.btn_previous_suggestions).setVisibility(View.INVISIBLE);
        }

    }

    private void initListeners() {
        // This listener is attached after init, so the setCurrentItem call there does not reach
        // onPageScrolled; init calls handleButtons itself to match the first page shown.
        myViewPager.setOnPageChangeListener(this);
        findViewById(R.id.btn_next_suggestions).setOnClickListener(this);
        findViewById(R.id.btn_previous_suggestions).setOnClickListener(this);
    }

    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<Fragment>();
        for (int i = 0; i < PAGE_COUNT; i++) {
            fList.add(getFragment(i));
        }
        return fList;
    }

    private Fragment getFragment(int pageno) {
        // Each page shows one entry of SuggestionsAll: pages 1 to 3 use the entry with the same
        // index, page 0 takes entry 4 and page 4 takes entry 0, and any other page number gives
        // null.
        String[] suggestionsList = getResources().getStringArray(R.array.SuggestionsAll);
        Fragment f;
        switch (pageno) {
            case HELP_TNINE:
                f = HelpPageFragment.newInstance(suggestionsList[HELP_GUEST]);
                break;
            case HELP_MISSEDCALL:
                f = HelpPageFragment.newInstance(suggestionsList[HELP_MISSEDCALL]);
                break;
            case HELP_SUGGESTION:
                f = HelpPageFragment.newInstance(suggestionsList[HELP_SUGGESTION]);
                break;
            case HELP_QUICKTEXT:
                f = HelpPageFragment.newInstance(suggestionsList[HELP_QUICKTEXT]);
                break;
            case HELP_GUEST:
                f = HelpPageFragment.newInstance(suggestionsList[HELP_TNINE]);
                break;
            default:
                f = null;
                break;
        }
        return f;
    }

    private int getHelpIcons(int pageno) {
        // Stays -1 for a page outside 0 to 4.
        int i = -1;
        switch (pageno) {
            case HELP_TNINE:
                i = R.drawable.ic_guest_contact;
                break;
            case HELP_MISSEDCALL:
                i = R.drawable.ic_action_help_misscall;
                break;
            case HELP_SUGGESTION:
                i = R.drawable.ic_action_help_people;
                break;
            case HELP_QUICKTEXT:
                i = R.drawable.ic_action_help_call_text;
                break;
            case HELP_GUEST:
                i = R.drawable.ic_action_help_t9;
                break;

            default:
                break;
        }

        return i;
    }

    private String getTitle(int pageno) {
        // Uses the same index arrangement as getFragment, so page 0 shows title 4 and page 4 shows
        // title 0; any other page gives null.
        String s = null;
        switch (pageno) {
            case HELP_TNINE:
                s = mSuggestionTitleList[HELP_GUEST];
                break;
            case HELP_MISSEDCALL:
                s = mSuggestionTitleList[HELP_MISSEDCALL];
                break;
            case HELP_SUGGESTION:
                s = mSuggestionTitleList[HELP_SUGGESTION];
                break;
            case HELP_QUICKTEXT:
                s = mSuggestionTitleList[HELP_QUICKTEXT];
                break;
            case HELP_GUEST:
                s = mSuggestionTitleList[HELP_TNINE];
                break;
            default:
                break;
        }
        return s;
    }

    private int getPageNo(int helptype) {
        // Reverses the page-to-entry mapping: types 1 to 3 go to the same page, types 0 and 4
        // swap, and any other type gives -1.
        int i = -1;
        switch (helptype) {
            case HELP_TNINE:
                i = HELP_GUEST;
                break;
            case HELP_MISSEDCALL:
                i = HELP_MISSEDCALL;
                break;
            case HELP_SUGGESTION:
                i = HELP_SUGGESTION;
                break;
            case HELP_QUICKTEXT:
                i = HELP_QUICKTEXT;
                break;
            case HELP_GUEST:
                i = HELP_TNINE;
                break;
            default:
                break;
        }

        return i;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int position, float arg1, int arg2) {
        // While dragging, ViewPager reports the leftmost visible page here, so the buttons, icon
        // and title change as soon as that page changes rather than when the scroll settles.
        handleButtons(position);
    }

    private void handleButtons(int position) {

        // Page 0 only hides the previous button and page 4 only relabels next as exit; the middle
        // pages restore the next label and show previous again, which also covers moving back from
        // either end.
        if (position == 0) {
            findViewById(R.id.btn_previous_suggestions).setVisibility(View.INVISIBLE);
        } else if (position == 4) {
            ((TextView) findViewById(R.id.btn_next_suggestions))
                    .setText(getString(R.string.sfc_exit));
        } else {
            ((TextView) findViewById(R.id.btn_next_suggestions))
                    .setText(getString(R.string.sfc_next));
            if ((findViewById(R.id.btn_previous_suggestions).getVisibility() == View.INVISIBLE)) {
                findViewById(R.id.btn_previous_suggestions).setVisibility(View.VISIBLE);
            }
        }

        ((ImageView) findViewById(R.id.img_suggestions)).setImageResource(mDrawableList
                .get(position));
        ((TextView) findViewById(R.id.txt_title_suggestions)).setText(getTitle(position));
    }

    @Override
    public void onPageSelected(int arg0) {

    }

    class MyPageAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come from the list built once in init, indexed by page number.
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }

    @Override
    public Fragment getFragmentInstance(String fragmentName) {
        return null;
    }

}
