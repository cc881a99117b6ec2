package com.sytedor.fridaybase.interfaces;

/**
 * Told by InterfaceNotifier that a timeline view should redraw. which and type are passed on as
 * the notifier received them.
 */
public interface TimelineRefreshListener {
    public void onRefreshView(int which, int type);
}
