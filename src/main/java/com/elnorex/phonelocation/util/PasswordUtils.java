package com.elnorex.phonelocation.util;

/**
 * Input rules for phone numbers and passwords.
 */
public class PasswordUtils {

    /**
     * 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String text) {
        return text != null && text.matches("1\\d{10}");
    }

    /**
     * True when the text holds anything but letters and digits.
     */
    public static boolean hasIllegalChars(String text) {
        // Null and an empty text both give false, so emptiness needs its own check.
        return text != null && !text.matches("[a-zA-Z0-9]*");
    }
}
