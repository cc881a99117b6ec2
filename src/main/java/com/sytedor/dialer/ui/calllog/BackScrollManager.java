package com.sytedor.dialer.ui.calllog;

import android.view.View;
import android.widget.AbsListView;

/**
 * Moves a header that lies over the top of one or more lists, so that it scrolls away with the
 * list under it, up to the limit the header gives. The lists must start with a placeholder row of
 * the header's height.
 * <p>
 * Scroll events of the same list move the header at once. When the events come from another
 * list than before (the user switched pages), the header is animated to that list's position.
 */
public class BackScrollManager {

    /** The header that is moved. */
    public interface ScrollableHeader {
        /** Moves the header up by offset pixels (0 = not moved). */
        public void setOffset(int offset);

        /** The current offset of the header, as it is placed now. */
        public int getOffset();

        /** Animates the header to the offset toY. */
        public void animateY(int toY);

        /** How far the header may move up at most, in pixels. */
        public int getMaximumScrollableHeaderOffset();
    }

    private final ScrollableHeader mHeader;

    /** The list whose scroll events came last. */
    private AbsListView mLastList;

    public BackScrollManager(ScrollableHeader header) {
        mHeader = header;
    }

    /**
     * To be called with the scroll events of the lists under the header (the arguments of
     * {@link AbsListView.OnScrollListener#onScroll}).
     */
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (view == null) {
            return;
        }
        final int max = Math.max(0, mHeader.getMaximumScrollableHeaderOffset());
        final int offset;
        if (firstVisibleItem != 0) {
            // The placeholder row is scrolled off: the header is moved as far as it may go.
            offset = max;
        } else {
            final View first = view.getChildAt(0);
            if (first == null) {
                // Not laid out yet.
                return;
            }
            offset = Math.min(Math.max(-first.getTop(), 0), max);
        }
        final boolean otherList = mLastList != view;
        mLastList = view;
        // The offset is the distance moved up, whichever sign the header uses for its position.
        if (Math.abs(mHeader.getOffset()) == offset && !otherList) {
            return;
        }
        if (otherList) {
            mHeader.animateY(offset);
        } else {
            mHeader.setOffset(offset);
        }
    }
}
