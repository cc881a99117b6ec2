/*
 * Black-list entry that also keeps its adapter row position.
 */
package com.sytedor.dialer.ui.subfeature;

import com.sytedor.fridaybase.utils.BlackListItem;

public class BlockedContact extends BlackListItem{
public int tag;
}
