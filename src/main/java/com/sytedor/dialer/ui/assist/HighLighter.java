/*
 * Highlights the part of a name or phone number that matches what the user typed, by setting
 * colored spans on a Spannable. A single shared instance holds the highlight color, which is read
 * from the theme once, and a cache of accent-stripped names. The number search skips separators.
 * The plain name search ignores case. The keypad search maps each letter to its phone digit and
 * only tries matches at word starts. Every search ends in applyHighlight, and any exception from a
 * search is caught so that a failed highlight leaves the text unchanged.
 */
package com.sytedor.dialer.ui.assist;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;

import com.sytedor.dialer.R;
import com.sytedor.dialer.utils.DialerUtils;

import java.util.HashMap;
import java.util.Locale;

public class HighLighter {

    static HighLighter sInstance;
    final HashMap<String, String> mCache;
    public final CharacterStyle S;

    /**
     * Creates the instance lazily on the first call and returns it on later calls; the context
     * passed on later calls is ignored, so theme changes need refresh.
     */
    public static HighLighter getIntance(Context context) {
        if (sInstance != null)
            return sInstance;
        sInstance = new HighLighter(context);
        return sInstance;
    }

    private HighLighter(Context context) {
        final TypedValue typedValue = new TypedValue();
        int color;
        // If resolving the theme attribute or loading its color throws, the fixed ics_blue color
        // is used instead and the exception is passed to DialerUtils.writeHandledError.
        try {
            context.getTheme().resolveAttribute(
                    android.R.attr.textColorHighlight, typedValue, true);
            color = context.getResources().getColor(typedValue.resourceId);
        } catch (Exception e) {
            color = context.getResources().getColor(R.color.ics_blue);
            DialerUtils.writeHandledError(context, e);
            e.printStackTrace();
        }
        // One span object is built per instance, from the color resolved above; every highlight
        // applies its own wrapper of it, so several parts of one text can be highlighted.
        S = new ForegroundColorSpan(color);
        mCache = new HashMap<String, String>();
    }

    /**
     * Refresh the instance so the highlight color is read from the theme again.
     * 
     * @param context - to query resources
     */
    public static void refresh(Context context) {
        // The new instance also starts with an empty accent cache.
        sInstance = new HighLighter(context);
    }

    /**
     * Highlight the first occurrence of the pattern digits in the phone number.
     * Separators inside the matched part are skipped and included
     * in the highlight.
     * 
     * @param number
     * @param pattern
     */
    public void highlightNumber(Spannable number, String pattern) {
        try {
            String exString = PhoneNumberUtils.stripSeparators(number.toString());
            String s = PhoneNumberUtils.stripSeparators(pattern); // search pattern
            int pattern_len = s.length(); // pattern length
            int seq_len = number.length(); // seq = search sequence

            // The containment test runs on both strings with separators stripped, so "5551" is
            // found in "555-1234" even though the raw text has a dash between the fives and the
            // one.
            if (pattern_len > seq_len || !exString.contains(s)) {
                return;
            }
            if (pattern_len < 1)
                return;

            if (pattern_len > 1) {
                int skipped = 0;
                int j = 0;
                int i = 0;
                boolean canSkip =
                        false; /* we start strict. Looking for consecutive matches */
                // The last condition stops the scan once the raw characters left from i can no
                // longer hold the pattern digits still unmatched.
                for (i = 0; i < seq_len && j < pattern_len
                        && seq_len - i - pattern_len + j >= 0; i++) {
                    char ch = number.charAt(i);
                    // Separators count toward the span length only after a first digit has
                    // matched, so leading separators stay outside the highlight.
                    if (!PhoneNumberUtils.isNonSeparator(ch)) {
                        if (canSkip)
                            skipped++;
                        continue;
                    }
                    char patternChar = s.charAt(j);
                    if (ch == patternChar) {
                        canSkip = true;
                        if (j == pattern_len - 1) {
                            // Trace for number "555-1234" and pattern "51": after restarts, j
                            // reaches the last digit at i=4 with skipped=1, so start = 5-1-2 = 2
                            // and len = 3, which covers "5-1".
                            applyHighlight(number, (i + 1) - skipped
                                    - pattern_len, pattern_len
                                    + skipped);
                            return;
                        }
                        j++;
                        continue;
                    }
                    // wrong input - now move back to next character
                    i = i - j - skipped;
                    j = 0;
                    if (i < 0)
                        i = 0;
                    canSkip = false;
                    skipped = 0;
                }
            } else {
                // With a one-digit pattern, the earlier contains check guarantees that the digit
                // occurs in the raw text, so indexOf does not return -1 here.
                applyHighlight(number, number.toString().indexOf(s), 1);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Highlight the first case-insensitive occurrence of the pattern in the name.
     * 
     * @param name
     * @param pattern
     */

    public void highlightNameFromName(Spannable name, String pattern) {
        try {
            // Both strings are lowercased with the same default locale, so the comparison is
            // case-insensitive.
            String exname = name.toString().toLowerCase(Locale.getDefault());
            String s = pattern.toLowerCase(Locale.getDefault());
            String n = exname; // search sequence
            int pattern_len = s.length();
            int seq_len = n.length();
            if (pattern_len > seq_len) {
                return;
            }
            if (pattern_len < 1)
                return;

            if (pattern_len > 1) {
                int j = 0;
                int i = 0;
                char patternChar, ch;
                for (i = 0; i < seq_len && j < pattern_len
                        && seq_len - i - pattern_len + j >= 0; i++) {
                    ch = n.charAt(i);
                    patternChar = s.charAt(j);
                    if (ch == patternChar) {
                        if (j == pattern_len - 1) {
                            applyHighlight(name, (i + 1) - pattern_len, pattern_len);
                            return;
                        }
                        j++;
                        continue;
                    }
// wrong input - now move back to next character
                    i = i - j;
                    j = 0;
                    if (i < 0)
                        i = 0;
                }
            } else {
                applyHighlight(name, n.indexOf(s), 1);
                return;
            }
        } catch (Exception e) {
        }
    }

    public String removeAccent(String src) {
        // Results are kept per source string, and entries are never removed while this instance
        // lives.
        String n = mCache.get(src);
        if (n == null) {
            n = src;
            for (int i = 0; i < "àâáäã".length(); i++) {
                n = n.replace("àâáäã".charAt(i), "a".charAt(0));
            }
            for (int i = 0; i < "ç".length(); i++) {
                n = n.replace("ç".charAt(i), "c".charAt(0));
            }
            for (int i = 0; i < "éèêë".length(); i++) {
                n = n.replace("éèêë".charAt(i), "e".charAt(0));
            }
            for (int i = 0; i < "îïíì".length(); i++) {
                n = n.replace("îïíì".charAt(i), "i".charAt(0));
            }
            for (int i = 0; i < "ñ".length(); i++) {
                n = n.replace("ñ".charAt(i), "n".charAt(0));
            }
            for (int i = 0; i < "ôóòöõ".length(); i++) {
                n = n.replace("ôóòöõ".charAt(i), "o".charAt(0));
            }
            mCache.put(src, n);
        }
        return n;
    }

    /**
     * Highlight the words of the name whose beginnings match the pattern typed
     * on the phone keypad. A '0' in the pattern splits it into two parts which
     * have to match at different words.
     * 
     * @param name
     * @param pattern
     */
    public void highlightNameFromNumber(Spannable name, String pattern) {
        try {

            if (pattern.length() == 0) {
                return;
            }
            // The part before the first '0' and the part after it are searched separately. The
            // second part may contain further zeros, which are compared literally.
            int hashIndex = pattern.indexOf("0");

            // Accents are stripped before keypad mapping, because mapToPhone returns 0 for any
            // character outside a to z.
            String n =
                    removeAccent(name.toString());
            if (hashIndex != -1) {
                String one =
                        pattern.substring(0, hashIndex);
                String two =
                        pattern.substring(hashIndex + 1);
                int onematch = -1;
                int twomatch = -1;
                // Takes the first word match of part one that has some match of part two at a
                // different index. Example: name "lee lim", pattern "505": one matches at 0, two
                // first matches at 0, then at 4, giving the highlights 0 and 4.
                for (int i = nextMatch(n, 0, one); i != -1;) {
                    for (int j = nextMatch(n, 0, two); j != -1;) {
                        if (i != j) {
                            onematch = i;
                            twomatch = j;
                            i = -1;
                            break;
                        }
                        j = nextMatch(n, nextWord(n, j), two);
                    }
                    if (i != -1) {
                        i = nextMatch(n, nextWord(n, i), one);
                    }
                }
                if (onematch != -1) {
                    applyHighlight(name, onematch, one.length());
                    applyHighlight(name, twomatch, two.length());
                }
            } else {
                int match = nextMatch(n, 0, pattern);
                if (match != -1) {
                    applyHighlight(name, match, pattern.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tests index i first, whatever it is, and after that only word starts. Example: "ann lee"
     * with "53" fails at 0 ('a' maps to '2'), then matches at 4 ('l' to '5', 'e' to '3').
     */
    static int nextMatch(String name, int i, String pattern) {
        do {
            boolean match = true;
            for (int j = 0; j < pattern.length(); j++) {
                if (i + j >= name.length()) {
                    match = false;
                    break;
                }
                char c = mapToPhone(name.charAt(i + j));
                if (c != pattern.charAt(j)) {
                    match = false;
                    break;
                }
            }
            if (match) {
                return i;
            }
            i = nextWord(name, i);
        } while (i != -1);
        return -1;
    }

    /**
     * Returns the index just after the next space at or after i, or -1 if there is none. For "ann
     * lee", i=0 gives 4 and i=4 gives -1.
     */
    static int nextWord(String name, int i) {
        while (i != name.length() && name.charAt(i) != ' ') {
            i++;
        }
        return i == name.length() ? -1 : i + 1;
    }

    static char mapToPhone(char alpha) {
        char c = Character.toLowerCase(alpha);
        if (c < 'a' || c > 'z')
            return 0;
        if (c <= 'o') {
            // 'a' to 'o' come in groups of three per key: 'd' is (3)/3=1, giving '3', and 'o' is
            // 14/3=4, giving '6'. 'p' to 's' and 'w' to 'z' take four letters each and are handled
            // below.
            int x = ((int) c - (int) 'a') / 3;
            c = (char) ((int) '2' + x);
        } else if (c >= 'p' && c <= 's') {
            c = '7';
        } else if (c >= 't' && c <= 'v') {
            c = '8';
        } else {
            c = '9';
        }
        return c;
    }

    /**
     * EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the highlight. Each call adds
     * a new wrapper of S, so an earlier highlight in the same text stays.
     */
    private void applyHighlight(Spannable name, int start, int len) {
        // An empty part produced by a '0' at either end of the keypad pattern is skipped here.
        if (len == 0)
            return;
        name.setSpan(CharacterStyle.wrap(S), start, start + len,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
