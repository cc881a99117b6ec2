/*
 * Declares three actions (call, knock and message) that each take a number string.
 */
package com.sytedor.dialer.interfaces;

public interface IDialerAction {
	public void call(String number);
	public void knock(String number);
	public void message(String number);
}
