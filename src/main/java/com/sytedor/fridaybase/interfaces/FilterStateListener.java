package com.sytedor.fridaybase.interfaces;

import com.sytedor.fridaybase.data.QueryFilter;

/**
 * Told by InterfaceNotifier when a filter is applied (applied = true) or removed (false).
 */
public interface FilterStateListener {
    public void onFilterChanged(QueryFilter filter, boolean applied);
}
