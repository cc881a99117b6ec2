/*
 * Geometry helpers for images and views. getScaledXY maps a point measured in an image's actual
 * size onto a scaled size, taking either raw numbers or an ImageBound. The two scale methods size
 * a view from one dimension and a height-by-width ratio, then request a new layout.
 */
package com.sytedor.dialer.utils;

import android.view.View;
import android.view.ViewGroup;

public  class ImageUtils {
	
	/**
	 * An inner, non-static class, so creating one needs an enclosing ImageUtils instance. Every
	 * field starts at 1, and the setters return this for chaining.
	 */
	public class ImageBound{
		private float actualX=1,actualY=1;
		private int scaledWidth=1,scaledHeight=1;
		private int actualWidth=1,actualHeight=1;
		public float getActualX() {
			return actualX;
		}
		public float getActualY() {
			return actualY;
		}
		public int getScaledWidth() {
			return scaledWidth;
		}
		public int getScaledHeight() {
			return scaledHeight;
		}
		public int getActualWidth() {
			return actualWidth;
		}
		public int getActualHeight() {
			return actualHeight;
		}
		public ImageBound setActualX(float actualX) {
			this.actualX = actualX;
			return this;
		}
		public ImageBound setActualY(float actualY) {
			this.actualY = actualY;
			return this;
		}
		public ImageBound setScaledWidth(int scaledWidth) {
			this.scaledWidth = scaledWidth;
			return this;
		}
		public ImageBound setScaledHeight(int scaledHeight) {
			this.scaledHeight = scaledHeight;
			return this;
		}
		public ImageBound setActualWidth(int actualWidth) {
			this.actualWidth = actualWidth;
			return this;
		}
		public ImageBound setActualHeight(int actualHeight) {
			this.actualHeight = actualHeight;
			return this;
		}
		
		
	}
	
	public static int[] getScaledXY(float ax, float ay, int sw, int  sh, int aw, int ah)
	{
		// Each coordinate is multiplied by the scaled size, divided by the actual size and cut
		// toward zero, so x 50 in width 100 scaled to 200 gives 100.
		return  new int[]{(int) ((sw *ax)/aw), (int) ((sh *ay)/ah)};
	}

	public static int[] getScaledXY(ImageBound data)
	{
		int aw = data.actualWidth,ah=data.actualHeight;
		int[] code = new int[2];
		// If either actual dimension is zero, the result is {0,0} instead of a division by zero.
		if (aw==0||ah==0) {
			code[0] = 0;
			code[1] = 0;
		}
		else {
			code[0] = (int) ((data.actualX *data.scaledWidth)/aw);
			code[1] = (int) ((data.actualY *data.scaledHeight)/ah);
		}
		return  code;
	}

	public static  void scaleHeightWithWidth(final View view,float  heightByWidth, final int mViewWidth) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp==null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
        }
        lp.width = mViewWidth;
        // Height rounds up, so ratio 0.5625 and width 401 give 225.5625 and then 226.
        lp.height = (int) Math.ceil(heightByWidth * mViewWidth);
        view.requestLayout();
}

	public static  void scaleWidthWithHeight(final View view,float  heightByWidth, final int mViewHeight) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp==null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
        }
        // Width is the height divided by the ratio, cut toward zero, so height 300 with ratio 0.75
        // gives 400.
        lp.width = (int) (mViewHeight / heightByWidth);
        lp.height = mViewHeight;
        view.requestLayout();
}
}
