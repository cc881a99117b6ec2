package com.sytedor.contactphotomanager;

/**
 * Holds a list of utility methods for getting info about the system memory.
 */
final class MemoryUtils {
    private static long sTotalMemorySize = -1;

    private MemoryUtils() {
    }

    /**
     * Returns the total available memory size in the system.
     * 
     * @return the total available memory size in the system.
     */
    static long getTotalMemorySize() {
        // A value of -1 means memory info has not been read yet; later calls return the cached
        // size without reading again.
        if (sTotalMemorySize < 0) {
            final MemInfoReader reader = new MemInfoReader();
            reader.readMemInfo();
            sTotalMemorySize = reader.getTotalSize();
        }
        return sTotalMemorySize;
    }
}
