/*
 * The log method returns at once while the static enabled flag is false.
 */
package com.elnorex.ad.util;

public class DebugLog {

    private static boolean enabled;

    public static void log(String msg) {
        if (!enabled) return;
    }

}
