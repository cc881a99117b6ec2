package com.sytedor.dialer.interfaces;

/**
 * Sets the wallpaper from a path string.
 */
public interface WallPaperInterface 
{
	public void setWallPaper(String path);
}
