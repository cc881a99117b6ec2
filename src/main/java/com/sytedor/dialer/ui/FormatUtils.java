package com.sytedor.dialer.ui;

import android.database.CharArrayBuffer;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import java.util.Arrays;

public class FormatUtils {

    /**
     * @return the index in <code>haystack</code> at which <code>needle</code> overlaps,
     * or -1 if no overlap.
     */
    public static int overlapPoint(CharArrayBuffer haystack, CharArrayBuffer needle) {
        if (haystack != null && needle != null) {
            // Only the first sizeCopied characters of each buffer hold data. The rest of the array
            // is ignored.
            return overlapPoint(Arrays.copyOfRange(haystack.data, 0, haystack.sizeCopied),
                    Arrays.copyOfRange(needle.data, 0, needle.sizeCopied));
        }
        return -1;
    }

    /**
     * @return the index in <code>haystack</code> at which <code>needle</code> overlaps once their
     * common suffix is ignored, or -1 if no overlap.
     */
    public static int overlapPoint(final char[] haystack, final char[] needle) {
        if (haystack != null && needle != null) {
            int h = haystack.length;
            int n = needle.length;
            // Drop the common suffix of both arrays
            while (h > 0 && n > 0 && haystack[h - 1] == needle[n - 1]) {
                h--;
                n--;
            }
            int size = n;
            for (int i = 0; i < h; i++) {
                // Near the end only the remaining part of the needle has to match
                if (i + size > h) {
                    size = h - i;
                }
                int j = 0;
                while (j < size && haystack[i + j] == needle[j]) {
                    j++;
                }
                if (j == size) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    public static CharSequence applyStyleToSpan(int style, CharSequence text, int start, int end,
            int flags) {
        start = Math.max(0, start);
        end = Math.min(text.length(), end);
        SpannableString str = new SpannableString(text);
        str.setSpan(new StyleSpan(style), start, end, flags);
        return str;
    }

    /**
     * Finds the first occurrence of the <code>prefix</code> in the given <code>str</code> that is
     * preceded either by whitespace, or a character that is non-letter and non-digit.
     * 
     * @param str String to be searched
     * @param prefix char array in upper case
     * @return int index of start of prefix in string, or -1 if no appropriate prefix is found.
     */
    public static int indexOfWordPrefix(final CharSequence str, final char[] prefix) {
        if (prefix != null && str != null) {
            final int strLen = str.length();
            final int prefixLength = prefix.length;
            // An empty prefix gives -1, not 0.
            if (prefixLength == 0 || strLen < prefixLength) {
                return -1;
            }
            int strIndex = 0;
            outer: while (strIndex < strLen) {
                // skip non-letters and non-digits
                while (strIndex < strLen && !Character.isLetterOrDigit(str.charAt(strIndex))) {
                    strIndex++;
                }

                // If remaining is shorter than needle, we're done.
                if (strIndex + prefixLength > strLen) {
                    break;
                }

                for (int i = 0; i < prefixLength; i++) {
                    // Note that the prefix is given in upper case. So, this is an
                    // early termination point, if the strings don't match.
                    if (Character.toUpperCase(str.charAt(strIndex + i)) != prefix[i]) {
                        // skip to start of next word
                        while (strIndex < strLen && Character.isLetterOrDigit(str.charAt(strIndex))) {
                            strIndex++;
                        }
                        continue outer;
                    }
                }

                // every prefix character matched
                return strIndex;
            }
        }
        return -1;
    }
}
