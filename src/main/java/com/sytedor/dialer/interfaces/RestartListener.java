/*
 * Callback contract with a single onRestart method that takes no arguments.
 */
package com.sytedor.dialer.interfaces;

public interface RestartListener {
	public void onRestart();
}
