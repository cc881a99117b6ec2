package com.sytedor.fridaybase.data;

/**
 * A filter on the timeline (snap type, time range and free text) that InterfaceNotifier hands to
 * its FilterStateListeners when it is applied or removed. -1 and null mean "not filtered".
 */
public class QueryFilter {

    public int mSnapType = -1;
    public long mFromTs = -1;
    public long mToTs = -1;
    public String mText;

    public QueryFilter() {
    }

    public QueryFilter(int snapType, long fromTs, long toTs, String text) {
        mSnapType = snapType;
        mFromTs = fromTs;
        mToTs = toTs;
        mText = text;
    }

    /**
     * Two filters are equal when they filter the same way, so a listener can find the filter it
     * applied earlier when it is removed.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QueryFilter)) {
            return false;
        }
        QueryFilter f = (QueryFilter) o;
        return f.mSnapType == mSnapType && f.mFromTs == mFromTs && f.mToTs == mToTs
                && (mText == null ? f.mText == null : mText.equals(f.mText));
    }

    @Override
    public int hashCode() {
        int h = mSnapType;
        h = 31 * h + (int) (mFromTs ^ (mFromTs >>> 32));
        h = 31 * h + (int) (mToTs ^ (mToTs >>> 32));
        h = 31 * h + (mText == null ? 0 : mText.hashCode());
        return h;
    }
}
