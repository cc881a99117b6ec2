/*
 * Callback through which one component asks another to place a call to a given number string.
 */
package com.sytedor.dialer.interfaces;

public interface Caller {
    void call(String number);
}
