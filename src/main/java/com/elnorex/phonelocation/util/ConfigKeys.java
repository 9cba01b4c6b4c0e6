package com.elnorex.phonelocation.util;

/**
 * Names of the server configs (the "configs" endpoint and LoginVO's config map).
 */
public class ConfigKeys {

    public static final String needSmsVerificationCodeKey = "needSmsVerificationCode";
    public static final String wxAppIdKey = "wxAppId";
    /**
     * Read as a flag: only "true", in any case, counts as set.
     */
    public static final String disableAlipayKey = "disableAlipay";
}
