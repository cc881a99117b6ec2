/*
 * Content provider with an empty constructor; everything else comes from BaseProvider.
 */
package com.sytedor.dialer.provider;

import com.sytedor.fridaybase.provider.BaseProvider;

public class DialerProvider extends BaseProvider {
	public DialerProvider() {
	}
}
