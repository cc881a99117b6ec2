package com.sytedor.dialer.utils;

import android.net.Uri;

abstract public class UriUtils extends StringUtil
{
	/**
	 * Two nulls count as equal; exactly one null counts as unequal.
	 */
	public static boolean areEqual(Uri uri1, Uri uri2)
	{
		if (uri1 == null && uri2 == null)
		{
			return true;
		}
		if (uri1 == null || uri2 == null)
		{
			return false;
		}
		return uri1.equals(uri2);
	}
	
	/**
	 * A null input gives null instead of being parsed.
	 */
	public static Uri parseUriOrNull(String uriString)
	{
		return uriString == null ? null : Uri.parse(uriString);
	}
	
	public static Uri toUri(String string)
	{
		return string == null ? null : Uri.parse(string);
	}
	
	public static String uriToString(Uri uri)
	{
		return uri == null ? null : uri.toString();
	}
}
