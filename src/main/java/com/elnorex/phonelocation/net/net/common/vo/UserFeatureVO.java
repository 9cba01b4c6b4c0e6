package com.elnorex.phonelocation.net.net.common.vo;

import com.elnorex.phonelocation.net.net.constants.FeatureEnum;

/**
 * A feature the user has bought, held until expireTime (epoch millis); 0 means it never ends.
 */
public class UserFeatureVO {

    private FeatureEnum feature;
    /**
     * Compare with System.currentTimeMillis(), and skip that check when it is 0.
     */
    private long expireTime;

    public FeatureEnum getFeature() {
        return feature;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
