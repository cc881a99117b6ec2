/*
 * Runs a paged tutorial screen that gets the intent extra "which": -1 plays an intro animation,
 * and any other value opens the tutorial straight at that page. Titles and contents come from
 * string arrays, and the image URLs are built for the screen density. Pages come from the inner
 * adapter, which adds one extra end page after the COUNT content pages. Opening or closing the
 * scroll view flips mShowText and swaps in a new adapter, so every page picks up the new flag.
 * onCreate must fill TITLE, CONTENT, IMAGREURLS and COUNT before initData runs, because initData
 * reads CONTENT and builds the adapter.
 */
package com.sytedor.dialer.ui.subfeature;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.sytedor.customviews.CustomScrollView;
import com.sytedor.customviews.CustomViewPager;
import com.sytedor.dialer.R;
import com.sytedor.dialer.utils.DialerUtils;
import com.sytedor.dialer.utils.L;
import com.sytedor.dialer.utils.LoadFonts;
import com.sytedor.dialer.utils.ThemeUtils;
import com.sytedor.fridaybase.ui.BaseActivity;

public class TutorialActivity extends BaseActivity {
    protected Context mContext;

    /**
     * Launch mode taken from the EXTRA_BUNDLE extra; it is -1 when the extra is absent, which
     * selects the intro animation.
     */
    int mWhich;
    static final String EXTRA_BUNDLE = "extra";
    public static final String BASE_URL_PATH = "http://www.tutorial-images.example/dialapp/tutorial/";
    public static final int HELP_SEARCH = 1;
    public static final int HELP_MAGIC = 3;
    public static final int HELP_GUEST = 6;
    public static final int HELP_BLOCKLISTED = 7;
    private Handler mHandler = new Handler();
    private View mFridayImg;
    private View mTitleView;
    private View mSwipeTextView;
    private CustomScrollView mScrollView;
    private CustomViewPager mDottedViewPager;
    /**
     * Vertical offset in pixels (100dp) that the intro animation applies to the image and then
     * undoes.
     */
    private int mTranslateValue = 0;
    private TutorialFragmentAdapter mAdapter;

    /**
     * Passed to every fragment the adapter makes; true while the scroll view is open, so pages
     * show their text and remote images.
     */
    private boolean mShowText = false;
    /**
     * Indexed by page position, so entry i lines up with TITLE[i] and CONTENT[i].
     */
    public String[] IMAGREURLS;
    protected String[] TITLE;
    protected String[] CONTENT;
    protected int COUNT;

    /**
     * Minimum description line count shared by all pages, so every page reserves the same text
     * height.
     */
    private int mTextRows = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        if(savedInstanceState == null) {
            Bundle b = getIntent().getExtras();

        }
        TITLE = getResources().getStringArray(R.array.TutorialTitle);
        CONTENT = getResources().getStringArray(R.array.TutorialContent);


        final String DensityString = ThemeUtils.getDPIString(mContext);

        // Entry i uses tutorial number i+1 in its file name.
        IMAGREURLS = new String[]{
                getTutorialUrl(DensityString, 0),
                getTutorialUrl(DensityString, 1),
                getTutorialUrl(DensityString, 2),
                getTutorialUrl(DensityString, 3),
                getTutorialUrl(DensityString, 4),
                getTutorialUrl(DensityString, 5),
                getTutorialUrl(DensityString, 6),
                getTutorialUrl(DensityString, 7),
                getTutorialUrl(DensityString, 8),
				getTutorialUrl(DensityString, 9),
				getTutorialUrl(DensityString, 10),
        };

        // COUNT follows the TITLE array, so the pager has TITLE.length content pages plus one end
        // page.
        COUNT = TITLE.length;
        mWhich = getIntent().getIntExtra(EXTRA_BUNDLE, -1);
        setContentView(R.layout.activity_tutorial);
        initData();
        initListeners();
    }

    private void initData() {
        mFridayImg = findViewById(R.id.img_belowics_tutorial);
        mTitleView = findViewById(R.id.txt_welcome_belowics_tutorial);
        // Measures CONTENT[7] with the title view's paint, leaving 10dp for padding, so CONTENT
        // needs at least 8 entries.
        mTextRows = getRowCount(CONTENT[7], (TextView) mTitleView, (int) DialerUtils.convertDpToPixel(10, mContext));
        mSwipeTextView = findViewById(R.id.txt_swipeup_belowics_tutorial);
        mDottedViewPager = (CustomViewPager) findViewById(R.id.vpager_tutorial);
        mDottedViewPager.setColor("#BBdddddd");
        mScrollView = (CustomScrollView) findViewById(R.id.scroll_tutorial);
        mAdapter = new TutorialFragmentAdapter(getSupportFragmentManager());
        mDottedViewPager.setAdapter(mAdapter);
        // Swiping stays off until the scroll view opens.
        mDottedViewPager.setCanScroll(false);
        mTranslateValue = (int) DialerUtils.convertDpToPixel(100, mContext);

        initFonts();
        startTutorial();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initListeners() {
        // Links the scroll view to the pager: its scroll fades the intro layout, and opening or
        // closing it switches the pages between text and no-text mode.
        mScrollView.setOnScrollListener(new CustomScrollView.OnScrollListener() {

            @Override
            public void onScroll(CustomScrollView scrollView, float alpha) {
                View v = findViewById(R.id.lay_belowics_tutorial);
                // A zero duration applies the alpha at once, so the layout fades step by step with
                // the scroll.
                v.animate().alpha(alpha).setDuration(0).start();

            }

            @Override
            public void onOpen() {
                mShowText = true;
                mDottedViewPager.setDrawDots(true);

                // Fades the pager out over 300ms, swaps the adapter while it is hidden, waits
                // 400ms, and then fades it back in over 400ms.
                mDottedViewPager.animate().alpha(0)
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A new adapter makes the pager request its pages again, so they see
                        // mShowText as true.
                        mAdapter = new TutorialFragmentAdapter(getSupportFragmentManager());
                        mDottedViewPager.setAdapter(mAdapter);
                        mDottedViewPager.setCanScroll(true);
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // setListener(null) clears the end listener set above.
                                // ViewPropertyAnimator keeps its listener between animations, so
                                // without this the end of the fade-in would rebuild the adapter
                                // again.
                                mDottedViewPager.animate().setListener(null).alpha(1).setDuration(400).setInterpolator(new DecelerateInterpolator()).start();

                            }
                        }, 400);
                    }
                }).start();
            }

            @Override
            public void onClose() {
                mShowText = false;
                mDottedViewPager.setDrawDots(false);
                // The switch back to no-text pages happens at once, with no fade.
                mAdapter = new TutorialFragmentAdapter(getSupportFragmentManager());
                mDottedViewPager.setAdapter(mAdapter);
                mDottedViewPager.setCanScroll(false);
            }
        });

        mDottedViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Position COUNT is the extra end page added by getCount, so no dots are drawn
                // there.
                if (position == COUNT) {
                    mDottedViewPager.setDrawDots(false);

                } else {
                    mDottedViewPager.setDrawDots(true);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void startTutorial() {
        L.d("Tutorial: which=" + mWhich);
        // Intro timeline: the image jumps at once to double scale, 100dp lower. At 700ms it
        // shrinks back over 700ms. At 1200ms the title, swipe hint and scroll view fade in over
        // 500ms, which overlaps the last 200ms of the shrink.
        if (mWhich == -1) {
            // scaleXBy(1) and scaleYBy(1) add 1 to the current scale, taking 1 to 2; scaleBy(-1)
            // below takes it back to 1.
            mFridayImg.animate().scaleYBy(1).scaleXBy(1).translationYBy(mTranslateValue).setDuration(0).start();
            mTitleView.animate().alpha(0).setDuration(0).start();
            mSwipeTextView.animate().alpha(0).setDuration(0).start();
            mScrollView.animate().alpha(0).setDuration(0).start();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mFridayImg.animate().scaleYBy(-1).scaleXBy(-1).translationYBy(-mTranslateValue).setDuration(700).setInterpolator(new DecelerateInterpolator()).start();
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mTitleView.animate().alpha(1).setInterpolator(new DecelerateInterpolator()).setDuration(500).start();
                            mSwipeTextView.animate().setInterpolator(new DecelerateInterpolator()).alpha(1).setDuration(500).start();
                            mScrollView.animate().alpha(1).setInterpolator(new DecelerateInterpolator()).setDuration(500).start();
                        }
                    }, 500);
                }
            }, 700);


        } else {
            View v = findViewById(R.id.lay_belowics_tutorial);
            v.post(new Runnable() {

                @Override
                public void run() {
                    mScrollView.open(false);
                    mShowText = true;
                    mDottedViewPager.setDrawDots(true);
                    mAdapter = new TutorialFragmentAdapter(getSupportFragmentManager());
                    mDottedViewPager.setAdapter(mAdapter);
                    mDottedViewPager.setCanScroll(true);
                    // Selects page mWhich; for example, which 3 opens the fourth page with text
                    // shown.
                    mDottedViewPager.setCurrentItem(mWhich);
                }
            });
            v.animate().alpha(0).setDuration(0).start();
        }
    }

    private void initFonts() {
        // Fonts are set only when LoadFonts returns an instance; otherwise the views keep their
        // default typeface.
        if (LoadFonts.getInstance(mContext) != null) {
            ((TextView) mTitleView).setTypeface(LoadFonts.getInstance(mContext).getLight());
            ((TextView) mSwipeTextView).setTypeface(LoadFonts.getInstance(mContext).getLight());
        }
    }


    public void finishActivity() {
        finish();
    }

    public void finishActivity(View v) {
        finishActivity();
    }

    public class TutorialFragmentAdapter extends FragmentPagerAdapter {
        public TutorialFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Each page receives its data through arguments. Position COUNT gets empty strings,
            // because the arrays have no entry for it.
            TutorialPagerFragment tutorialFragment = new TutorialPagerFragment();
            Bundle b = new Bundle();
            b.putInt(TutorialPagerFragment.BUNDLE_POSITION, i);
            b.putString(TutorialPagerFragment.BUNDLE_TITLE, (i < COUNT) ? TITLE[i] : "");
            b.putString(TutorialPagerFragment.BUNDLE_CONTENT, (i < COUNT) ? CONTENT[i] : "");
            b.putString(TutorialPagerFragment.BUNDLE_IMAGE_ID, (i < COUNT) ? IMAGREURLS[i] : "");
            b.putInt(TutorialPagerFragment.BUNDLE_COUNT, COUNT);
            b.putInt(TutorialPagerFragment.BUNDLE_TEXT_ROWS, mTextRows);
            // Fragments made here read mShowText as it is at creation time; instantiateItem keeps
            // fragments that were made earlier in sync.
            b.putBoolean(TutorialPagerFragment.BUNDLE_SHOW_TEXT, mShowText);
            tutorialFragment.setArguments(b);
            return tutorialFragment;
        }

        @Override
        public Fragment instantiateItem(ViewGroup container, int position) {
            TutorialPagerFragment tutorialFragment = (TutorialPagerFragment) super.instantiateItem(container, position);
            tutorialFragment.showText(mShowText);
            return tutorialFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // The extra slot is the end page.
            return (COUNT + 1);
        }

    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    public static Intent getLaunchIntent(Context context, int which) {
        Intent in = new Intent(context, TutorialActivity.class);
        in.putExtra(TutorialActivity.EXTRA_BUNDLE, which);
        // With FLAG_ACTIVITY_CLEAR_TOP, if this activity is already in the task, the activities
        // above it are removed.
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return in;
    }

    // Get the number of rows needed by a TextView to render a String
    private int getRowCount(String text, TextView tv, int extra) {
        int rowCount = 1;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // extra measurement for padding
        int widthPixels = (metrics.widthPixels - extra);
        Paint paint = tv.getPaint();
        // generate width the string would generate
        int width = (int) paint.measureText(text);
        // Text narrower than the available width stays at 1 row. Otherwise the quotient is
        // rounded up, so 2200 px of text in 1070 px gives 3.
        if (widthPixels <= width) {
            rowCount = ((width + widthPixels - 1) / widthPixels);
        }
        return rowCount;
    }
    /**
     * Joins BASE_URL_PATH, "Tutorial_", the density and "_" plus which+1, then ".png". For density
     * d and which 0, the URL ends in "Tutorial_d_1.png". A negative which drops the number part.
     */
    public String getTutorialUrl(String density,int which) {
        final StringBuilder sb = new StringBuilder();
        sb.append(BASE_URL_PATH);
        sb.append("Tutorial")
                .append("_")
                .append(density);
        if(which >= 0)
            sb.append("_" +(which+1));
        sb.append(".png");
        return sb.toString();
    }
}
