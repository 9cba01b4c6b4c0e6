package com.elnorex.ad.config;

/**
 * Values the application hands to the ad module at start (see MyApplication.initAdConfig).
 */
public class AdConfig {

    /**
     * Static fields, so the whole ad module shares one copy of each value.
     */
    public static String channel;
    public static String umengAppKey;
    public static String umengChannel;
    public static String baseConfig;
}
