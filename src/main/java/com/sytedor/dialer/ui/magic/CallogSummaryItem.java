/*
 * Summary call log row: date, call type, count and heading string resource; -1 means unset.
 */
package com.sytedor.dialer.ui.magic;

import com.sytedor.dialer.ui.calllog.BaseLogItem;

public class CallogSummaryItem extends BaseLogItem {
    public long date = -1;
    public int call_type = -1;
    public int count = -1;
    public int summary_type = -1;
}
