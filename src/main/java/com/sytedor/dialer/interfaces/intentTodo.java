/*
 * Callback contract that hands over an Intent together with a separate action string.
 */
package com.sytedor.dialer.interfaces;

import android.content.Intent;

public interface intentTodo {
	public void onIntent(Intent intent, String action);
}
