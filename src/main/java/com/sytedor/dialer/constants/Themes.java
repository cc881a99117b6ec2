/*
 * Maps theme ids to their string code names, style resources and display names, and maps purchase
 * SKU titles back to ids. Ids 1 to 8 are the free colour themes, and 9 to 12 are the themes whose
 * SKU titles appendOTPS lists. isValid and isFree test membership by id with plain switches. Every
 * lookup by id falls back to a default for an unknown id, while getThemeId signals an unknown
 * title with -1.
 */
package com.sytedor.dialer.constants;

import com.sytedor.dialer.R;

import java.util.ArrayList;

public final class Themes {

	public static final int ANDROID=12;
	public static final int GOT=11;
	public static final int EIGHTBIT=10;
	public static final int VALENTINE=9;
	
	public static final int DIALAPP_DK_ORANGE = 1;
	/**
	 * This is the fallback theme; getCodeName also returns its code name for unknown ids.
	 */
	public static final int DEFAULT = DIALAPP_DK_ORANGE;
	public static final int DIALAPP_LT_ORANGE = 2;
	
	public static final int DIALAPP_DK_BLUE = 3;
	public static final int DIALAPP_LT_BLUE = 4;
	
	public static final int DIALAPP_DK_RED = 5;
	public static final int DIALAPP_LT_RED = 6;
	
	public static final int DIALAPP_DK_GREEN = 7;
	public static final int DIALAPP_LT_GREEN = 8;
	
	/**
	 * These are the titles getThemeId accepts. Three of them equal their THEME_ code names, but
	 * OTP_8BITLOVE differs from THEME_EIGHTBIT.
	 */
	public static final String OTP_VALPINK = "otp_valpink";
	public static final String OTP_8BITLOVE = "otp_8bitlove";
	public static final String OTP_ANDROID = "otp_android";
	public static final String OTP_GOT = "otp_got";
	
	public static final String THEME_VALENTINE = "otp_valpink";
	public static final String THEME_EIGHTBIT = "otp_eightbit";
	public static final String THEME_ANDROID = "otp_android";
	public static final String THEME_GOT = "otp_got";
	
	public static final String THEME_DIALAPP_LT_ORANGE = "lightorange";
	public static final String THEME_DIALAPP_DK_ORANGE = "darkorange";
	public static final String THEME_DIALAPP_LT_BLUE = "lightblue";
	public static final String THEME_DIALAPP_DK_BLUE = "darkblue";
	public static final String THEME_DIALAPP_LT_RED = "lightred";
	public static final String THEME_DIALAPP_DK_RED = "darkred";
	public static final String THEME_DIALAPP_LT_GREEN = "lightgreen";
	public static final String THEME_DIALAPP_DK_GREEN = "darkgreen";
	
	/**
	 * Adds the four SKU titles in a fixed order without checking what is already in the list.
	 * Calling it twice on the same list therefore adds duplicates.
	 */
	public static void appendOTPS(ArrayList<String> list)
	{
		list.add(OTP_VALPINK);
		list.add(OTP_8BITLOVE);
		list.add(OTP_ANDROID);
		list.add(OTP_GOT);
	}
	
	public static boolean isValid(final int id)
	{
		switch(id)
		{
			case DIALAPP_DK_ORANGE :
			case DIALAPP_DK_BLUE :
			case DIALAPP_DK_RED :
			case DIALAPP_DK_GREEN :
			case DIALAPP_LT_ORANGE :
			case DIALAPP_LT_BLUE :
			case DIALAPP_LT_RED :
			case DIALAPP_LT_GREEN :
			case VALENTINE :
			case EIGHTBIT :
			case GOT :
			case ANDROID:
				return true;
		}
		return false;
	}
	/**
	 * Only the eight colour themes, ids 1 to 8, count as free. The four SKU themes and any unknown
	 * id return false.
	 */
	public static boolean isFree(final int id)
	{
		switch(id)
		{
			case DIALAPP_DK_ORANGE :
			case DIALAPP_DK_BLUE :
			case DIALAPP_DK_RED :
			case DIALAPP_DK_GREEN :
			case DIALAPP_LT_ORANGE :
			case DIALAPP_LT_BLUE :
			case DIALAPP_LT_RED :
			case DIALAPP_LT_GREEN :
				return true;
		}
		return false;
	}
	
	/**
	 * Calls equals on the argument, so a null title throws NullPointerException. An unmatched
	 * title returns -1, which isValid rejects. For example, OTP_GOT yields GOT (11).
	 */
	public static int getThemeId(final String sku_title)
	{
		if(sku_title.equals(OTP_8BITLOVE))
			return EIGHTBIT;
		if(sku_title.equals(OTP_VALPINK))
			return VALENTINE;
		if(sku_title.equals(OTP_ANDROID))
			return ANDROID;
		
		if(sku_title.equals(OTP_GOT))
			return GOT;
		return -1;
	}
	
	/**
	 * Unknown ids get the dark-orange code name, the same one DEFAULT maps to.
	 */
	public static String getCodeName(final int id)
	{
		String CODENAME;
		switch(id)
		{
			case DIALAPP_DK_ORANGE:
				CODENAME = THEME_DIALAPP_DK_ORANGE;
				break;
			case DIALAPP_LT_ORANGE:
				CODENAME = THEME_DIALAPP_LT_ORANGE;
				break;
			case DIALAPP_DK_BLUE:
				CODENAME = THEME_DIALAPP_DK_BLUE;
				break;
			case DIALAPP_LT_BLUE:
				CODENAME = THEME_DIALAPP_LT_BLUE;
				break;
				
			case DIALAPP_DK_RED:
				CODENAME = THEME_DIALAPP_DK_RED;
				break;
			case DIALAPP_LT_RED:
				CODENAME = THEME_DIALAPP_LT_RED;
				break;
				
			case DIALAPP_DK_GREEN:
				CODENAME = THEME_DIALAPP_DK_GREEN;
				break;
			case DIALAPP_LT_GREEN:
				CODENAME = THEME_DIALAPP_LT_GREEN;
				break;
			case VALENTINE:
				CODENAME = THEME_VALENTINE;
				break;
			case EIGHTBIT:
				CODENAME = THEME_EIGHTBIT;
				break;
			case ANDROID:
				CODENAME = THEME_ANDROID;
				break;
			case GOT:
				CODENAME = THEME_GOT;
				break;
			default:
				CODENAME = THEME_DIALAPP_DK_ORANGE;
				break;
		}
		return CODENAME;
	}
	
	/**
	 * Unknown ids get Theme_DialApp_Dark, not the Theme_DialApp_Dark_Orange style that DEFAULT
	 * maps to.
	 */
	public static int getTheme(final int id)
	{
		int resId;
		switch(id)
		{
			case DIALAPP_DK_ORANGE:
				resId = R.style.Theme_DialApp_Dark_Orange;
				break;
			case DIALAPP_LT_ORANGE:
				resId = R.style.Theme_DialApp_Light_Orange;
				break;
			case DIALAPP_DK_BLUE:
				resId = R.style.Theme_DialApp_Dark_Blue;
				break;
			case DIALAPP_LT_BLUE:
				resId = R.style.Theme_DialApp_Light_Blue;
				break;
				
			case DIALAPP_DK_RED:
				resId = R.style.Theme_DialApp_Dark_Red;
				break;
			case DIALAPP_LT_RED:
				resId = R.style.Theme_DialApp_Light_Red;
				break;
				
			case DIALAPP_DK_GREEN:
				resId = R.style.Theme_DialApp_Dark_Green;
				break;
			case DIALAPP_LT_GREEN:
				resId = R.style.Theme_DialApp_Light_Green;
				break;
			case VALENTINE:
				resId = R.style.Theme_Valentine;
				break;
			case EIGHTBIT:
				resId = R.style.Theme_EightBit;
				break;
			case ANDROID:
				resId = R.style.Theme_Android_Pure;
				break;
			case GOT:
				resId = R.style.Theme_Got;
				break;
			default:
					resId = R.style.Theme_DialApp_Dark;
					break;
		}
		return resId;
	}
	/**
	 * Unknown ids give a marker string that embeds the id; for example, 0 gives "zz Invalid id 0".
	 */
	public static String getName(final int id)
	{
		String name;
		switch(id)
		{
			case DIALAPP_DK_ORANGE:
				name = "DARK ORANGE";
				break;
			case DIALAPP_LT_ORANGE:
				name = "LIGHT ORANGE";
				break;
			case DIALAPP_DK_BLUE:
				name = "DARK BLUE";
				break;
			case DIALAPP_LT_BLUE:
				name = "LIGHT BLUE";
				break;
				
			case DIALAPP_DK_RED:
				name = "DARK RED";
				break;
			case DIALAPP_LT_RED:
				name = "LIGHT RED";
				break;
				
			case DIALAPP_DK_GREEN:
				name = "DARK GREEN";
				break;
			case DIALAPP_LT_GREEN:
				name = "LIGHT GREEN";
				break;
			case VALENTINE:
				name = "ETERNAL LOVE";
				break;
			case EIGHTBIT:
				name = "EIGHTBIT";
				break;
			case ANDROID:
				name = "NEXUS";
				break;
			case GOT:
				name = "GAME OF THRONES";
				break;
			default:
				name = "zz Invalid id "+id;
				break;
		}
		return name;
	}
}
