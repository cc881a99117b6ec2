/*
 * Sets a fixed typeface and a text size in pixels on the text it covers, with subpixel positioning
 * turned on. It applies the same settings when measuring and when drawing, so the line layout
 * matches what is painted.
 */
package com.sytedor.dialer.ui.assist;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceSpan extends MetricAffectingSpan {

	
	private Typeface mTypeface;
	private float mSize;

	public TypefaceSpan(Typeface font, float size) {
		mTypeface = font;
		mSize = size;
	}

	@Override
	public void updateMeasureState(TextPaint p) {
		p.setTypeface(mTypeface);
		p.setTextSize(mSize);
		// The OR keeps the paint's other flags, such as anti-aliasing, while adding subpixel
		// positioning.
		p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setTypeface(mTypeface);
		tp.setTextSize(mSize);
		tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
}
