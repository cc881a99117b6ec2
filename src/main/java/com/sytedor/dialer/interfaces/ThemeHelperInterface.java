package com.sytedor.dialer.interfaces;

/**
 * Switches theme by index and reports the base theme and its id.
 */
public interface ThemeHelperInterface
{
	public void changeTheme(int themeIndex);
	
	public int getBaseTheme();
	
	public int getBaseThemeId();
	
}
