/*
 * Draws a compact row of call-type icons for a group of calls: one icon if any FRIDAY_TYPE call is
 * present, then up to three other types. add records types and grows the measured size as icons
 * are first seen, calculate or refresh chooses the types to show, and onDraw paints them. clear
 * resets everything between batches. Icons come from one static CallIcons set shared by all
 * instances.
 */
package com.sytedor.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import com.sytedor.dialer.R;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.ui.assist.Icons;
import com.sytedor.dialer.utils.L;

import java.util.ArrayList;
import java.util.Arrays;

public class CallTypeIconsView extends View {
    private static final int SLOTS = 3;
    /**
     * Static, so every view shares one icon set, built from the context of the first view created
     * outside edit mode.
     */
    private static CallIcons mResources;

    private ArrayList<Integer> mCallTypes = new ArrayList<Integer>();
    /**
     * Types chosen by calculate for drawing; onDraw walks it from last to first, so its first
     * entry ends up rightmost.
     */
    private ArrayList<Integer> m3CallType = new ArrayList<Integer>();

    private int mWidth;
    private int mHeight;

    /**
     * Per-type counts, bumped by getCallTypeDrawable each time it returns that type's icon, both
     * from adjustSize and from onDraw; calculate reads them to pick a branch.
     */
    private int mMiss;
    private int mOut;
    private int mIn;
    private int mFrid;
    private int mVoice;

    /**
     * First indices of types 1, 2 and 3, filled and sorted by createMap; mList maps each index
     * back to its type.
     */
    private int[] arr = new int[3];
    private SparseIntArray mList;

    private static class CallIcons {
        public Drawable incoming;
        public Drawable outgoing;
        public Drawable missed;
        public Drawable friday;
        public Drawable voicemail;
        public int iconMargin;

        /**
         * Tries the per-type themed icons first; on a missing resource it refreshes Icons and
         * retries once, and any other failure falls back to the bundled default drawables.
         */
        public CallIcons(Context context) {
            try {
                refreshIcons(context);
            } catch (Resources.NotFoundException notfound) {
                try {
                    Icons.refresh(context);
                    refreshIcons(context);
                } catch (Exception e) {
                    setDefaultIcons(context.getResources());
                }
            } catch (Exception e) {
                setDefaultIcons(context.getResources());
            }
        }

        private final void setDefaultIcons(Resources r) {
            incoming = r.getDrawable(R.drawable.dapp_incoming);
            outgoing = r.getDrawable(R.drawable.dapp_outgoing);
            missed = r.getDrawable(R.drawable.dapp_missed);
            friday = r.getDrawable(R.drawable.kk_magic);
            voicemail = r.getDrawable(R.drawable.kk_voicemail);
            iconMargin = r.getDimensionPixelSize(R.dimen.call_log_icon_margin);
        }

        private final void refreshIcons(Context context) {
            Resources r = context.getResources();
            incoming = r.getDrawable(DialerConstants.CALLS.getResourceId(context, DialerConstants.CALLS.INCOMING_TYPE));
            outgoing = r.getDrawable(DialerConstants.CALLS.getResourceId(context, DialerConstants.CALLS.OUTGOING_TYPE));
            missed = r.getDrawable(DialerConstants.CALLS.getResourceId(context, DialerConstants.CALLS.MISSED_TYPE));
            friday = r.getDrawable(DialerConstants.CALLS.getResourceId(context, DialerConstants.CALLS.FRIDAY_TYPE));
            voicemail = r.getDrawable(DialerConstants.CALLS
                    .getResourceId(context, DialerConstants.CALLS.VOICEMAIL_TYPE));
            iconMargin = r.getDimensionPixelSize(R.dimen.call_log_icon_margin);
        }
    }

    /**
     * Resets the view for a new batch; it is the only place m3CallType is emptied, which matters
     * because calculate appends to it in its larger branches.
     */
    public void clear() {
        mCallTypes.clear();
        m3CallType.clear();
        mWidth = 0;
        mHeight = 0;
        mMiss = 0;
        mVoice = 0;
        mOut = 0;
        mIn = 0;
        mFrid = 0;
        invalidate();
    }

    /**
     * FRIDAY_TYPE calls are only counted and reserve width on their first occurrence, so any
     * number of them costs one icon; every other type is appended to mCallTypes.
     */
    public void add(int callType) {
        if (!DialerConstants.CALLS.isValid(callType)) {
            L.d("INVALID", "" + callType);
            // unknown types are shown as missed calls
            callType = DialerConstants.CALLS.MISSED_TYPE;
        }
        if (callType != DialerConstants.CALLS.FRIDAY_TYPE) {
            mCallTypes.add(Integer.valueOf(callType));
            adjustSize(callType);
        } else {
            if (mFrid == 0)
                adjustSize(DialerConstants.CALLS.FRIDAY_TYPE);
            mFrid++;
        }
    }

    /**
     * Widens the view by the icon's width plus iconMargin and raises the height to the tallest
     * icon. Only the first three non-Friday additions grow it, e.g. adding five outgoing calls
     * reserves three icon slots.
     */
    private void adjustSize(int type) {
        if (type == DialerConstants.CALLS.FRIDAY_TYPE || mCallTypes.size() <= SLOTS) {
            Drawable drawable = getCallTypeDrawable(type);
            mWidth += drawable.getIntrinsicWidth() + mResources.iconMargin;
            mHeight = Math.max(mHeight, drawable.getIntrinsicHeight());
        }
    }

    /**
     * Returns the shared drawable for a type and bumps that type's counter as a side effect;
     * FRIDAY_TYPE has no counter and unknown values get the Friday icon.
     */
    private Drawable getCallTypeDrawable(int callType) {
        Drawable drawable;
        switch (callType) {
            case DialerConstants.CALLS.INCOMING_TYPE:
                drawable = mResources.incoming;
                mIn++;
                break;
            case DialerConstants.CALLS.OUTGOING_TYPE:
                drawable = mResources.outgoing;
                mOut++;
                break;
            case DialerConstants.CALLS.MISSED_TYPE:
                drawable = mResources.missed;
                mMiss++;
                break;
            case DialerConstants.CALLS.FRIDAY_TYPE:
                drawable = mResources.friday;
                break;
            case DialerConstants.CALLS.VOICEMAIL_TYPE:
                drawable = mResources.voicemail;
                mVoice++;
                break;
            default:
                drawable = mResources.friday;
        }
        return drawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * Paints left to right from x = 0: the Friday icon if any Friday call was added, then
     * m3CallType in reverse order, each icon at its intrinsic size followed by iconMargin.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int left = 0;
        if (mFrid != 0) {
            Drawable drawable = getCallTypeDrawable(DialerConstants.CALLS.FRIDAY_TYPE);
            int right = left + drawable.getIntrinsicWidth();
            drawable.setBounds(left, 0, right, drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            left = right + mResources.iconMargin;
        }
        for (int i = m3CallType.size() - 1; i >= 0; i--) {
            Drawable drawable = getCallTypeDrawable(m3CallType.get(i));
            int right = left + drawable.getIntrinsicWidth();
            drawable.setBounds(left, 0, right, drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            left = right + mResources.iconMargin;
        }
    }

    /**
     * Fills m3CallType with up to three types: all of them when three or fewer were added, types 1
     * to 3 by first appearance when the missed, incoming, outgoing and voicemail counters are all
     * positive, and otherwise the first entry x plus two more chosen by which of the other types y
     * and z occur.
     */
    public void calculate() {
        createMap();
        if (mCallTypes.size() <= SLOTS) {
            m3CallType = new ArrayList<Integer>(mCallTypes);
        } else if (mMiss > 0 && mIn > 0 && mOut > 0 && mVoice > 0) {
            for (int x : arr) {
                m3CallType.add(Integer.valueOf(mList.get(x)));
            }
        } else {
            int x, y, z;
            x = mCallTypes.get(0);
            m3CallType.add(Integer.valueOf(x));
            // y and z are the two other types of 1 to 3: x = 1 gives 2 and 3, x = 3 gives 1 and 2.
            y = x % 3 + 1;
            z = (x + 1) % 3 + 1;
            if (mCallTypes.contains(y) || mCallTypes.contains(z)) {
                // Both other types occur: add them in order of first appearance after x, giving
                // three distinct types.
                if (mCallTypes.contains(y) && mCallTypes.contains(z)) {
                    int j = mCallTypes.indexOf(y);
                    int k = mCallTypes.indexOf(z);

                    if (j < k) {
                        x = mCallTypes.get(j);
                        m3CallType.add(Integer.valueOf(x));
                        x = mCallTypes.get(k);
                        m3CallType.add(Integer.valueOf(x));
                    } else {
                        x = mCallTypes.get(k);
                        m3CallType.add(Integer.valueOf(x));
                        x = mCallTypes.get(j);
                        m3CallType.add(Integer.valueOf(x));
                    }
                } else if (mCallTypes.contains(y) && !mCallTypes.contains(z)) {
                    // Only y occurs: the second entry and y are added ordered by first index;
                    // since indexOf finds the first match, x can repeat, e.g. [1, 1, 2, 1] gives x
                    // = 1, y = 2 and m3CallType [1, 1, 2].
                    x = mCallTypes.get(1);
                    int j = mCallTypes.indexOf(x);
                    int k = mCallTypes.indexOf(y);

                    if (j < k) {
                        x = mCallTypes.get(j);
                        m3CallType.add(Integer.valueOf(x));
                        x = mCallTypes.get(k);
                        m3CallType.add(Integer.valueOf(x));
                    } else {
                        x = mCallTypes.get(k);
                        m3CallType.add(Integer.valueOf(x));
                        x = mCallTypes.get(j);
                        m3CallType.add(Integer.valueOf(x));
                    }
                } else {
                    x = mCallTypes.get(1);
                    int j = mCallTypes.indexOf(x);
                    int k = mCallTypes.indexOf(z);

                    if (j < k) {
                        x = mCallTypes.get(j);
                        m3CallType.add(Integer.valueOf(x));
                        x = mCallTypes.get(k);
                        m3CallType.add(Integer.valueOf(x));
                    } else {
                        x = mCallTypes.get(k);
                        m3CallType.add(Integer.valueOf(x));
                        x = mCallTypes.get(j);
                        m3CallType.add(Integer.valueOf(x));
                    }
                }
            } else {
                // Neither other type occurs, so the first three entries are shown as they are.
                x = mCallTypes.get(1);
                m3CallType.add(Integer.valueOf(x));
                x = mCallTypes.get(2);
                m3CallType.add(Integer.valueOf(x));
            }

        }
    }

    public CallTypeIconsView(Context context) {
        this(context, null);
    }

    public CallTypeIconsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * Skipped in edit mode, as in a layout preview.
     */
    public CallTypeIconsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (mResources == null && !this.isInEditMode()) {
            mResources = new CallIcons(context);
        }
    }

    /**
     * Maps types 1, 2 and 3 to their first index in mCallTypes (-1 when absent) and sorts those
     * indices, so calculate reads the types in order of first appearance; e.g. [3, 1, 3, 2] gives
     * arr {1, 3, 0}, mList {1:1, 3:2, 0:3}, sorted arr {0, 1, 3}, hence types 3, 1, 2.
     */
    public void createMap() {
        mList = new SparseIntArray();

        arr[0] = mCallTypes.indexOf(1);
        arr[1] = mCallTypes.indexOf(2);
        arr[2] = mCallTypes.indexOf(3);

        mList.put(arr[0], 1);
        mList.put(arr[1], 2);
        mList.put(arr[2], 3);

        Arrays.sort(arr);
    }

    public void refresh() {
        calculate();
        invalidate();
    }
}
