package com.gallerel.xiyijiang.utils;

import java.util.regex.Pattern;

/**
 * Input checks of the login and contact forms.
 */
public class RegexUtils {

    /** Mainland mobile number: 11 digits starting with 1 and 3-9, or with 10 (the stand-in number of a member without a phone). */
    private static final Pattern MOBILE = Pattern.compile("^1[03-9]\\d{9}$");
    /** SMS verification code: 4 to 6 digits. */
    private static final Pattern CODE = Pattern.compile("^\\d{4,6}$");
    /** Login password: 6 to 16 characters without spaces. */
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,16}$");

    /** Chinese characters. */
    private static final Pattern CN = Pattern.compile("[\\u4e00-\\u9fa5]");

    private RegexUtils() {
    }

    public static boolean isMobile(CharSequence input) {
        return input != null && MOBILE.matcher(input).matches();
    }

    public static boolean isCode(CharSequence input) {
        return input != null && CODE.matcher(input).matches();
    }

    public static boolean isPassword(CharSequence input) {
        return input != null && PASSWORD.matcher(input).matches();
    }

    /**
     * Whether the text holds at least one Chinese character (a name rather than a phone number).
     */
    public static boolean isContainsCn2(CharSequence input) {
        return input != null && CN.matcher(input).find();
    }
}
