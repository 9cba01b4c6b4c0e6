package com.elnorex.phonelocation.net.net.common.vo;

import com.elnorex.phonelocation.net.net.constants.ExpireUnitEnum;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;

/**
 * One feature a product grants, with its amount limit (described by amountDesc) and its validity
 * (expireLength expireUnit); neither limit means it lasts for ever.
 */
public class ProductFeatureVO {

    private FeatureEnum feature;
    private boolean limitAmount;
    /**
     * Meaningful only when limitAmount is true.
     */
    private String amountDesc;
    private boolean limitExpireTime;
    /**
     * Read with expireUnit only when limitExpireTime is true, e.g. 3 MONTH shows as "3个月".
     */
    private int expireLength;
    private ExpireUnitEnum expireUnit;

    public FeatureEnum getFeature() {
        return feature;
    }

    public boolean isLimitAmount() {
        return limitAmount;
    }

    public String getAmountDesc() {
        return amountDesc;
    }

    public boolean isLimitExpireTime() {
        return limitExpireTime;
    }

    public int getExpireLength() {
        return expireLength;
    }

    public ExpireUnitEnum getExpireUnit() {
        return expireUnit;
    }
}
