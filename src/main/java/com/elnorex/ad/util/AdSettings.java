package com.elnorex.ad.util;

/**
 * The ad module's built-in settings; no ad service is configured, so the base config is empty.
 */
public class AdSettings {

    /**
     * Not final, so it can be replaced at run time; it starts out empty.
     */
    public static String baseConfig = "";
}
