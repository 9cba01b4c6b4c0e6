package com.elnorex.phonelocation.util;

public class ArrayUtils {

    /**
     * True when every element is 0 (also for an empty array).
     */
    public static boolean isAllZero(int[] values) {
        // A null array throws NullPointerException here.
        for (int value : values) {
            if (value != 0) {
                return false;
            }
        }
        return true;
    }
}
