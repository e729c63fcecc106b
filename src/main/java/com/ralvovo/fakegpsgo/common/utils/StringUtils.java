/*
 * Returns true for null or zero-length strings; whitespace-only strings count as content.
 */
package com.ralvovo.fakegpsgo.common.utils;

public class StringUtils {
    public static boolean isNullOrEmpty(String string) {
        return (string == null || string.equals(""));
    }
}
