package com.sytedor.dialer.interfaces;

/**
 * Has no members, so subclasses inherit no state or methods from it.
 */
public abstract class SingletonClass {
}
