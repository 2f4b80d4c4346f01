// Small replacement of the string helpers of Alibaba's tbrest utils, written for this project.
package com.alibaba.sdk.android.tbrest.utils;

public class StringUtils {

    /** True for null and for the empty string. */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
