package com.brivania.platform.util;

import java.util.regex.Pattern;

/**
 * Input checks.
 */
public class RegexUtils {
    /**
     * Anchored, so "12345678901" matches, but a 12-digit or spaced number does not.
     */
    private static final Pattern MOBILE_SIMPLE = Pattern.compile("^[1]\\d{10}$");

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobileSimple(CharSequence input) {
        return input != null && MOBILE_SIMPLE.matcher(input).matches();
    }
}
