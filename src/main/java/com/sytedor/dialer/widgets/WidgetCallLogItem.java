/*
 * Widget row that also carries a count and a missed-call time, which is -1 when unset.
 */
package com.sytedor.dialer.widgets;

class WidgetCallLogItem extends WidgetItem{
	int cnt = 0;
	long missedtsp = -1;
}
