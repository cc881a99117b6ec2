package com.sytedor.customviews;

/**
 * Defines colorable attribute for view
 */
public interface IForeground {

	/**
	 * getForeGroundColor is expected to return the last value set here.
	 */
	void setForeGroundColor(int defaultColor);

	int getForeGroundColor();
}
