package com.sytedor.dialer.interfaces;

/**
 * Call and message actions, each keyed by a string id.
 */
public interface DialerActionInterface
{
	public void call(String id);
	
	public void message(String id);
}
