/*
 * Contract to change the theme by int and to read two int base-theme values.
 */
package com.sytedor.dialer.interfaces;

public interface IThemeHelper {
	public void changeTheme(int theme);
	public int getBaseTheme();
	public int getBaseThemeId();
}
