package com.sytedor.dialer.ui.favorites;

import android.content.Context;
import android.database.Cursor;
import android.widget.SectionIndexer;

import com.sytedor.dialer.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The all-contacts list (phone rows sorted by name) with a section index of starting letters.
 * In English the sections are always "#" and A to Z, for the letter strip; otherwise they are
 * the starting letters found in the list, in list order.
 */
public class IndexedContactAdapter extends ContactAdapter implements SectionIndexer {

    private static final String OTHERS = "#";
    private static final String[] ENGLISH_SECTIONS = {
            OTHERS, "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    };

    private final boolean mEnglish;
    private String[] mSections = new String[0];
    /** First list position of each section, or -1 for a section without rows. */
    private int[] mSectionStart = new int[0];
    /** Section of each list position. */
    private int[] mPositionSection = new int[0];

    public IndexedContactAdapter(Context context, Cursor cursor, boolean english) {
        super(context, cursor, ContactViewBinder.Mode.NORMAL);
        mEnglish = english;
        buildIndex(cursor);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        buildIndex(cursor);
        super.changeCursor(cursor);
    }

    private static String getName(Cursor c, int nameIdx) {
        return nameIdx == -1 ? null : c.getString(nameIdx);
    }

    private String sectionOf(String name) {
        if (name == null || name.length() == 0) {
            return OTHERS;
        }
        final String s = StringUtil.getStartingChar(name).toUpperCase(Locale.getDefault());
        if (mEnglish) {
            final char ch = s.charAt(0);
            return (ch >= 'A' && ch <= 'Z') ? s : OTHERS;
        }
        return Character.isLetter(s.charAt(0)) ? s : OTHERS;
    }

    private void buildIndex(Cursor c) {
        final List<String> sections = new ArrayList<String>();
        if (mEnglish) {
            sections.addAll(Arrays.asList(ENGLISH_SECTIONS));
        }
        final int count = (c == null || c.isClosed()) ? 0 : c.getCount();
        final int[] positionSection = new int[count];
        if (count > 0) {
            int nameIdx = c.getColumnIndex("display_name");
            if (nameIdx == -1) {
                nameIdx = c.getColumnIndex("display_name_alt");
            }
            final int saved = c.getPosition();
            for (int pos = 0; pos < count && c.moveToPosition(pos); pos++) {
                final String section = sectionOf(getName(c, nameIdx));
                int idx = sections.indexOf(section);
                if (idx == -1) {
                    sections.add(section);
                    idx = sections.size() - 1;
                }
                positionSection[pos] = idx;
            }
            c.moveToPosition(saved);
        }
        final int[] sectionStart = new int[sections.size()];
        Arrays.fill(sectionStart, -1);
        for (int pos = 0; pos < count; pos++) {
            if (sectionStart[positionSection[pos]] == -1) {
                sectionStart[positionSection[pos]] = pos;
            }
        }
        mSections = sections.toArray(new String[sections.size()]);
        mSectionStart = sectionStart;
        mPositionSection = positionSection;
    }

    @Override
    public String[] getSections() {
        return mSections;
    }

    /**
     * The first row of the section; for a section without rows, the first row of the next
     * section that has rows (or the last row when none follows).
     */
    @Override
    public int getPositionForSection(int section) {
        if (mPositionSection.length == 0) {
            return 0;
        }
        if (section < 0) {
            return 0;
        }
        for (int s = section; s < mSectionStart.length; s++) {
            if (mSectionStart[s] != -1) {
                return mSectionStart[s];
            }
        }
        return mPositionSection.length - 1;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= mPositionSection.length) {
            return 0;
        }
        return mPositionSection[position];
    }
}
