/*
 * Generic contract whose single method returns a value of type T.
 */
package com.sytedor.dialer.interfaces;

public interface IInstanceGetter<T> {
	public T getInstance();
}
