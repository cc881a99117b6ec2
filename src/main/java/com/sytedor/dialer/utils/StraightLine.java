/*
 * Stores a line through two points as its slope and solves it for y from x, or for x from y,
 * anchored at the first point.
 */
package com.sytedor.dialer.utils;

public class StraightLine {

	  private float xA;
	  private float yA;

	  private float xB;
	  private float yB;
	  private float slope;

	  public StraightLine(float x1, float y1, float x2, float y2){
	    xA = x1;
	    yA = y1;
	    xB = x2;
	    yB = y2;
	    // When x1 equals x2, float division gives an infinite or NaN slope.
	    slope = (y1 - y2) / (x1 - x2);
	  }

	  public float getSlope(){
	    return slope;
	  }

	  public float getY(float x){
	    return yA + slope * (x - xA);
	  }

	  public float getX(float y){
	    return xA + (y - yA) / slope;
	  }
}
