package com.sytedor.fridaybase.utils;

import android.graphics.Typeface;

/**
 * The app's typefaces by weight.
 */
public interface TypeFaceInterface {
	Typeface getBlack();

	Typeface getBold();

	Typeface getMedium();

	Typeface getRegular();

	Typeface getLight();

	Typeface getThin();

	Typeface getBlackItalic();

	Typeface getBoldItalic();

	Typeface getMediumItalic();

	Typeface getLightItalic();

	Typeface getThinItalic();

	Typeface getItalic();
}
