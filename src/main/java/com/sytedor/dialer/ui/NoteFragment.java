/*
 * Shows one note as a card with its text and an abbreviated date and time. The values are kept in
 * the fragment's arguments so they survive fragment re-creation.
 */
package com.sytedor.dialer.ui;

import android.os.Bundle;
import android.support.wearable.view.CardFragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytedor.dialer.R;

public class NoteFragment extends CardFragment {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TIME = "time";
    private String mTitle;
    private long mTime;

    /**
     * Stores the title and the time in milliseconds in the arguments, which onCreate reads back.
     */
    public static NoteFragment create(String title, long time) {
        NoteFragment fragment = new NoteFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_TITLE, title);
        args.putLong(EXTRA_TIME, time);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys must be present. Otherwise the card shows an empty title stamped with the
        // current time.
        if (getArguments().containsKey(EXTRA_TITLE) && getArguments().containsKey(EXTRA_TIME)){
            mTitle = getArguments().getString(EXTRA_TITLE);
            mTime = getArguments().getLong(EXTRA_TIME);
        }else {
            mTitle = "";
            mTime = System.currentTimeMillis();
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The time is formatted with every abbreviation flag set, so month and weekday names are
        // shortened.
        View view = inflater.inflate(R.layout.layout_note, container, false);
        ((TextView)view.findViewById(R.id.note_text)).setText(mTitle);
        ((TextView)view.findViewById(R.id.time_text)).setText(DateUtils.formatDateTime(getActivity(), mTime, DateUtils.FORMAT_ABBREV_ALL));
        return view;
    }
}
