/*
 * Callback contract that reports a theme change as old and new ints, and hands over a LoadFonts
 * instance.
 */
package com.sytedor.dialer.interfaces;

import com.sytedor.dialer.utils.LoadFonts;

public interface ThemeAndFontListener {
	public void onThemeChanged(int oldTheme, int theme);

	public void onFontInitialized(LoadFonts fonts);
}
