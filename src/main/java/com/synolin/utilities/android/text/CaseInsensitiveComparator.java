/*
 * Compares two character sequences char by char after lowercasing each char, and returns a
 * negative, zero or positive value as String.compareTo does.
 */
package com.synolin.utilities.android.text;

/**
 * Case insensitive comparison.
 */
public class CaseInsensitiveComparator {

    /**
     * Compare 2 character sequences, ignoring case.
     */
    public static int compareIgnoreCase(final CharSequence a, final CharSequence b) {
        final int aLen = a.length();
        final int bLen = b.length();
        final int minLen = aLen < bLen ? aLen : bLen;
        for (int i = 0, j = 0; i < minLen; ++i, ++j) {
            final char aChar = Character.toLowerCase(a.charAt(i));
            final char bChar = Character.toLowerCase(b.charAt(j));
            int value = aChar - bChar;
            if (value != 0)
                return value;
        }
        // When all shared chars match, the shorter sequence sorts first: "ab" against "ABC" gives
        // 2 - 3 = -1.
        return aLen - bLen;
    }

}
