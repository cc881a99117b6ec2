package com.sytedor.fridaybase.interfaces;

/**
 * Told by InterfaceNotifier that the temperature unit setting changed.
 */
public interface TemperatureUnitListeners {
    public void onTemperatureUnitChanged();
}
