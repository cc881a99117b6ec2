/*
 * Builds a help page from text passed in the fragment arguments and replaces text markers with
 * inline images. The first [historyIcon] marker becomes an image, and so does the first
 * [headerIcon] marker when a history marker is also present. newInstance stores the text, and
 * onCreateView reads it back each time the view is created.
 */
package com.sytedor.dialer.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytedor.dialer.R;

/**
 * Help fragment which contains textview used in a ViewPager
 * 
 */
public class HelpPageFragment extends Fragment {

    TextView tv;
    final static String HISTORY_ICON = "[historyIcon]";
    final static String HEADER_ICON = "[headerIcon]";
    final static String EXTRA_BUNDLE = "extra_bundle";

    public static HelpPageFragment newInstance(String str) {
        HelpPageFragment pageFragment = new HelpPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_BUNDLE, str);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adapter_help, container, false);
        // indexOf finds only the first occurrence of each marker, so any later copies stay as
        // plain text.
        int idx = getArguments().getString(EXTRA_BUNDLE).indexOf(HISTORY_ICON);
        int idx2 = getArguments().getString(EXTRA_BUNDLE).indexOf(HEADER_ICON);
        // The header icon is only set inside this branch, so text that has [headerIcon] but no
        // [historyIcon] shows the marker as literal text.
        if (idx >= 0) {
            SpannableString ss = new SpannableString(getArguments().getString(EXTRA_BUNDLE));
            Drawable d = getResources().getDrawable(R.drawable.ic_action_history_light);
            // An ImageSpan draws its drawable within its bounds, which are empty by default, so
            // they are set to the drawable's intrinsic size.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

            // The span covers the marker's own characters, so the image replaces them; for "Tap
            // [historyIcon] here" idx is 4 and the span ends at 17, because the marker is 13
            // characters long.
            ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), idx, idx
                    + HISTORY_ICON.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            Drawable dd = getResources().getDrawable(R.drawable.tab_magic_light);
            dd.setBounds(0, 0, dd.getIntrinsicWidth(), dd.getIntrinsicHeight());
            if (idx2 >= 0) {
                ss.setSpan(new ImageSpan(dd, ImageSpan.ALIGN_BOTTOM), idx2, idx2
                        + HEADER_ICON.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            ((TextView) view.findViewById(R.id.txt_item_suggestion)).setText(ss);
        } else {
            ((TextView) view.findViewById(R.id.txt_item_suggestion)).setText(getArguments()
                    .getString(EXTRA_BUNDLE));
        }
        return view;
    }
}
