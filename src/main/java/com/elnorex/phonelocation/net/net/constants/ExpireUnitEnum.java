package com.elnorex.phonelocation.net.net.constants;

/**
 * Unit of a product feature's validity period, e.g. 30 DAY shows as "30天".
 */
public enum ExpireUnitEnum {
    DAY("天"),
    MONTH("个月"),
    /**
     * desc follows the number with no space, as in "1年".
     */
    YEAR("年");

    private final String desc;

    ExpireUnitEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
