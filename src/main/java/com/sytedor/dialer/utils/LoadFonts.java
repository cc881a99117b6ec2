/*
 * Holds one shared set of typefaces loaded from the app's assets, plus a primary and secondary
 * typeface chosen by theme. The constructor loads five Roboto weights at once; the remaining
 * weights and all italics are loaded the first time their getter is called and then cached in the
 * public fields. refresh maps the application's base theme id to a font, and the constructor calls
 * it last. getInstance(Context) builds the instance on first use, while getInstance() only returns
 * what already exists.
 */
package com.sytedor.dialer.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.sytedor.dialer.DialerApplication;
import com.sytedor.dialer.constants.Themes;
import com.sytedor.fridaybase.utils.TypeFaceInterface;

import java.util.Random;

public class LoadFonts implements TypeFaceInterface {

	/**
	 * Stays null until createInstance or getInstance(Context) runs, so the no-argument getInstance
	 * returns null before that.
	 */
	private static LoadFonts instance = null;
	AssetManager mAss;
	/**
	 * Set to a random value from 0 to 999 when the constructor loads fonts, and left at -1
	 * otherwise.
	 */
	public int ID = -1;

	public Typeface mBlack;
	public Typeface mBold;
	public Typeface mMedium;
	public Typeface mRegular;
	public Typeface mLight;
	public Typeface mThin;

	public Typeface mBlackItalic;
	public Typeface mBoldItalic;
	public Typeface mMediumItalic;
	public Typeface mItalic;
	public Typeface mLightItalic;
	public Typeface mThinItalic;

	/**
	 * The application-context cast requires the application class to be DialerApplication.
	 */
	private LoadFonts(Context c) {
		mAss = c.getAssets();
		if (c != null && mAss != null) {
			ID = new Random().nextInt(1000);

			mBlack = Typeface.createFromAsset(mAss, "Roboto_Black.ttf");
			mBold = Typeface.createFromAsset(mAss, "Roboto_Bold.ttf");
			mMedium = Typeface.createFromAsset(mAss, "Roboto_Medium.ttf");
			mRegular = Typeface.createFromAsset(mAss, "Roboto_Regular.ttf");
			mThin = Typeface.createFromAsset(mAss, "Roboto_Thin.ttf");
			final DialerApplication dialerApplication = (DialerApplication) c.getApplicationContext();
			// Runs after the Roboto fields are set, because the fallback branch of refresh reads
			// the light weight through getLight.
			refresh(dialerApplication.getBaseThemeId());
		}

	}

	/**
	 * Always builds a new instance and replaces the stored one, so references taken earlier keep
	 * their old fonts. Passing the application context keeps the singleton from holding on to an
	 * activity.
	 */
	public static LoadFonts createInstance(Context c) {
		instance = new LoadFonts(c.getApplicationContext());
		return instance;
	}

	public static LoadFonts getInstance(Context c) {
		if (instance == null) {
			instance = createInstance(c);
		}

		return instance;
	}

	public static LoadFonts getInstance() {
		return instance;
	}

	/**
	 * Each getter loads its typeface from assets only while the field is still null, then caches
	 * it in that public field for later calls.
	 */
	@Override
    public Typeface getBlack() {
		if (mBlack == null) {
			mBlack = Typeface.createFromAsset(mAss, "Roboto_Black.ttf");
		}
		return mBlack;
	}

	@Override
    public Typeface getBold() {
		if (mBold == null) {
			mBold = Typeface.createFromAsset(mAss, "Roboto_Bold.ttf");
		}
		return mBold;
	}

	@Override
    public Typeface getMedium() {
		if (mMedium == null) {
			mMedium = Typeface.createFromAsset(mAss, "Roboto_Medium.ttf");
		}
		return mMedium;
	}

	@Override
    public Typeface getRegular() {
		if (mRegular == null) {
			mRegular = Typeface.createFromAsset(mAss, "Roboto_Regular.ttf");
		}
		return mRegular;
	}

	@Override
    public Typeface getLight() {
		if (mLight == null) {
			mLight = Typeface.createFromAsset(mAss, "Roboto_Light.ttf");
		}
		return mLight;
	}

	@Override
    public Typeface getThin() {
		if (mThin == null) {
			mThin = Typeface.createFromAsset(mAss, "Roboto_Thin.ttf");
		}
		return mThin;
	}

	@Override
    public Typeface getBlackItalic() {
		if (mBlackItalic == null) {
			mBlackItalic = Typeface.createFromAsset(mAss, "Roboto_BlackItalic.ttf");
		}
		return mBlackItalic;
	}

	@Override
    public Typeface getBoldItalic() {
		if (mBoldItalic == null) {
			mBoldItalic = Typeface.createFromAsset(mAss, "Roboto_BoldItalic.ttf");
		}
		return mBoldItalic;
	}

	@Override
    public Typeface getMediumItalic() {
		if (mMediumItalic == null) {
			mMediumItalic = Typeface.createFromAsset(mAss, "Roboto_MediumItalic.ttf");
		}
		return mMediumItalic;
	}

	@Override
    public Typeface getLightItalic() {
		if (mLightItalic == null) {
			mLightItalic = Typeface.createFromAsset(mAss, "Roboto_LightItalic.ttf");
		}
		return mLightItalic;
	}

	@Override
    public Typeface getThinItalic() {
		if (mThinItalic == null) {
			mThinItalic = Typeface.createFromAsset(mAss, "Roboto_ThinItalic.ttf");
		}
		return mThinItalic;
	}

	@Override
    public Typeface getItalic() {
		if (mItalic == null) {
			mItalic = Typeface.createFromAsset(mAss, "Roboto_Italic.ttf");
		}
		return mItalic;
	}
	
	/**
	 * Both fields point at the same typeface object after any refresh call.
	 */
	public Typeface mPrimary, mSecondary;
	/**
	 * Three named themes get their own asset font, and any other id falls back to Roboto Light.
	 * Calling this again replaces both fields.
	 */
	public void refresh(final int themeid){
		if(themeid==Themes.EIGHTBIT){
			mPrimary = Typeface.createFromAsset(mAss, "Minecraftia.ttf");
			mSecondary = mPrimary;
		}else if(themeid == Themes.GOT){
			mPrimary = Typeface.createFromAsset(mAss, "Diavlo_LIGHT_II_37.otf");
			mSecondary = mPrimary;
		}else if(themeid == Themes.ANDROID){
			mPrimary = Typeface.createFromAsset(mAss, "RobotoCondensed-Regular.ttf");
			mSecondary = mPrimary;
		}else {
			mPrimary = this.getLight();
			mSecondary = mPrimary;
		}
	}
	public Typeface getPrimary(){
		return mPrimary;
	}
	public Typeface getSecondary(){
		return mSecondary;
	}
}
