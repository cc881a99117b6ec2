/*
 * Reads total memory through MemInfoReader once and caches it; -1 marks not yet read, so later
 * calls return the cached value.
 */
package com.sytedor.dialer.assist;

public final class MemoryUtils {

  private static long sTotalMemorySize = -1L;

  // Avoid instantiation
  private MemoryUtils() {}

  public static long getTotalMemorySize() {
    if (sTotalMemorySize < 0) {
      MemInfoReader reader = new MemInfoReader();
      reader.readMemInfo();
      sTotalMemorySize = reader.getTotalSize();
    }
    return sTotalMemorySize;
  }

}
