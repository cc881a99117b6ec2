package com.sytedor.fridaybase.interfaces;

/**
 * Told by InterfaceNotifier that the distance unit setting changed.
 */
public interface DistanceUnitListener {
    public void onDistanceUnitChanged();
}
