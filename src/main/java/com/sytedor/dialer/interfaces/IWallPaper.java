/*
 * Contract that receives a wallpaper location as a URI string.
 */
package com.sytedor.dialer.interfaces;

public interface IWallPaper {
	public void setWallPaper(String uri);
}
