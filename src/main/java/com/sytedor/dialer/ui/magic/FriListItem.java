/*
 * Call log list item holding contact, call, city and time fields; isFriday comes from the
 * constructor or from setType.
 */
package com.sytedor.dialer.ui.magic;

import com.sytedor.dialer.ui.calllog.BaseLogItem;

public class FriListItem extends BaseLogItem {
    int contact_id = -1;
    public int type = -1;
    public long date = -1;
    public long duration = -1;
    String city = null;
    int hod = -1;
    int dow = -1;
    int acc = -1;
    public boolean isFriday;
    public FriListItem(boolean isFriday) {
         super();
         this.isFriday = isFriday;
    }
    public void setType(int type) {
        this.type = type;
        // Overwrites the constructor's flag: types -10, -11, -12 and -13 give true, any other type
        // gives false.
        isFriday = type == -10 ||
                type == -11 ||
                type == -12 ||
                (type == -13);
    }
}
