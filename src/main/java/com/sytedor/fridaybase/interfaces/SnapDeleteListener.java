package com.sytedor.fridaybase.interfaces;

import com.sytedor.fridaybase.snaps.WrapperBase;

/**
 * Told by InterfaceNotifier that a snap was deleted, so lists showing it can drop it.
 */
public interface SnapDeleteListener {
    public void onSnapDelete(WrapperBase deletedSnap);
}
