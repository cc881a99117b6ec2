/*
 * Exposes one permission name as a constant for code that references it.
 */
package com.sytedor.dialer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.example.gcm.permission.C2D_MESSAGE";
    }
}
