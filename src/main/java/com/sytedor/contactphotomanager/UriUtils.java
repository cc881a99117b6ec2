package com.sytedor.contactphotomanager;

import android.net.Uri;

/** A collection of Uri-related utility functions. */
public abstract class UriUtils {

    /**
     * Null-safe equality: two nulls are equal, and exactly one null is unequal.
     */
    public static boolean areEqual(Uri a, Uri b) {
        // Uri.equal cannot handle null URIs.
        if (a == null && b == null) {
            return true;
        } else if (a == null || b == null) {
            return false;
        }

        return a.equals(b);
    }

    /**
     * Parses a string into a Uri.
     * 
     * @param uriString the string to parse
     * @return the URI, or null if uriString is null
     */
    public static Uri parseUriOrNull(String uriString) {
        return uriString == null ? null : Uri.parse(uriString);
    }

    /**
     * Converts a Uri to a string.
     * <p>
     * This is useful if you want to store a URI in a {@link android.os.Bundle}.
     * <p>
     * The Uri may be null.
     * 
     * @param uri the uri to convert
     * @return the string or null
     */
    public static String uriToString(Uri uri) {
        return uri == null ? null : uri.toString();
    }

    /**
     * Converts a String to a Uri.
     * <p>
     * This is useful if you stored an object as a string in a
     * {@link android.os.Bundle}.
     * <p>
     * The string may be null.
     * 
     * @param uriString the string to convert
     * @return the uri or null
     */
    public static Uri toUri(String uriString) {
        // Behaves exactly like parseUriOrNull: null gives null, and any other string goes to
        // Uri.parse.
        return uriString == null ? null : Uri.parse(uriString);
    }
}
