package com.elnorex.phonelocation.net.net.constants;

/**
 * A paid feature a product grants and a user holds.
 */
public enum FeatureEnum {
    /**
     * desc is only a display label; renaming the constant changes what is sent.
     */
    LOCATION("查看好友位置");

    private final String desc;

    FeatureEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
