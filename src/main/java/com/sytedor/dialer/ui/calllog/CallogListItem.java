/*
 * Holds one call log entry's date, row count and last cursor row.
 */
package com.sytedor.dialer.ui.calllog;

public class CallogListItem extends BaseLogItem {
    public long date = -1;
    public int noOfItems = -1;
    public int lastPostion = -1;
    
}
