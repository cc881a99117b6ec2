/*
 * Contract exposing a list of SwipeItem views, a bulk hide call that returns a boolean, and a
 * SwipeItem menu state listener.
 */
package com.sytedor.dialer.interfaces;

import com.sytedor.customviews.SwipeItem;

import java.util.List;

public interface ISwipeCache {
	public List<SwipeItem> getSwipeViewList();
    public boolean hideAllSwipeItems();
    public SwipeItem.MenuStateListener getMenuStateListener();
}
