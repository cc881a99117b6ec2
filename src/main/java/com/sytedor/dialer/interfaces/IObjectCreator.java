/*
 * Generic contract whose create method returns a value of type T.
 */
package com.sytedor.dialer.interfaces;

public interface IObjectCreator<T> {
	public T create();
}
