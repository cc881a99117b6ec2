/*
 * Call-log row model that adds call type, date and duration. For rows marked isFriday it also
 * carries contact id, hod, dow, city and acc.
 */
package com.sytedor.dialer.ui.calllog;

import com.sytedor.dialer.assist.ContactInfoCache;

public class FriListItem extends BaseLogItem {
	int contact_id = -1;	
	public int type = -1;
	public long date = -1;
	public long duration = -1;
	boolean isFriday;
	String city = null;
	int hod = -1;
	int dow =  -1;
	int acc =  -1;
	
	public FriListItem(boolean isFriday) {
		super();
		this.isFriday = isFriday;
	}
	
	public void setType(int type) {
		this.type =  type;
		// A type of -10 marks the item isFriday, and any other type clears the mark.
		this.isFriday =  type == -10 ;
	}

	@Override
	public boolean isKnown(ContactInfoCache mContactInfoCache) {
		return mContactInfoCache.isKnown(number);
	}
	
}
