package com.elnorex.phonelocation.net.net.common.vo;

import java.util.List;
import java.util.Map;

/**
 * What login answers: the user, the token sent back in the "token" header, the server settings
 * as string pairs, and the features the user holds.
 */
public class LoginVO {

    private String userName;
    private String token;
    /**
     * Values are strings; use getConfigBoolean for flags such as disableAlipay.
     */
    private Map<String, String> configs;
    private List<UserFeatureVO> userFeatures;

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public List<UserFeatureVO> getUserFeatures() {
        return userFeatures;
    }

    public LoginVO setUserFeatures(List<UserFeatureVO> userFeatures) {
        this.userFeatures = userFeatures;
        return this;
    }

    /**
     * The setting's value, or defaultValue when it is missing.
     */
    public String getConfig(String key, String defaultValue) {
        // A missing key and a null value both give defaultValue; an empty string is returned as it
        // is.
        if (configs == null || configs.get(key) == null) {
            return defaultValue;
        }
        return configs.get(key);
    }

    /**
     * True for a value "true" (any case), false for any other value, defaultValue when missing.
     */
    public boolean getConfigBoolean(String key, boolean defaultValue) {
        if (configs == null || configs.get(key) == null) {
            return defaultValue;
        }
        // Surrounding spaces are ignored, so " TRUE " counts as true.
        return Boolean.parseBoolean(configs.get(key).trim());
    }
}
