package com.sytedor.fridaybase.utils;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device looks rooted, for error reports.
 */
public class Root {

	private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};

	public boolean isDeviceRooted() {
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
