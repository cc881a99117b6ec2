package com.sytedor.dialer.assist;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the total memory of the device from /proc/meminfo.
 */
public final class MemInfoReader {

	private long mTotalSize;

	public void readMemInfo() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("MemTotal:")) {
						mTotalSize = Long.parseLong(line.replaceAll("[^0-9]", "")) * 1024;
						break;
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException | NumberFormatException e) {
			mTotalSize = 0;
		}
	}

	/** Total memory in bytes, 0 when unknown. */
	public long getTotalSize() {
		return mTotalSize;
	}
}
