/*
 * Holds a widget row's phone number and optional contact info; two items are equal only when both
 * numbers are non-null and map to the same PhNoUtils id.
 */
package com.sytedor.dialer.widgets;

import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.phnoutils.PhNoUtils;

class WidgetItem {
	String number = null;
	ContactInfo info;
	public boolean isKnown() {
		return info != null;
	}
	@Override
	public boolean equals(Object o) {
		if(o != null && o instanceof WidgetItem) {
			WidgetItem wi = (WidgetItem)o;
			if(wi.number != null && number != null) {
				return PhNoUtils.getInstance().getNumId(wi.number)
				== PhNoUtils.getInstance().getNumId(number);
			}
		}
		return false;
	}
}
