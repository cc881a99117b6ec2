package com.sytedor.dialer.interfaces;

import com.sytedor.customviews.SwipeItem;

import java.util.ArrayList;

/**
 * Exposes the cached swipe items, their shared menu listener, and a hide-all action.
 */
public interface SwipeCacheInterface
{
	ArrayList<SwipeItem> getSwipeViewList();

	SwipeItem.MenuStateListener getMenuStateListener();

	boolean hideAllSwipeItems();
}
