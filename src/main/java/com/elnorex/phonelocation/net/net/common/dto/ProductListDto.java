package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;

/**
 * Body for product/list: the products granting this feature.
 */
public class ProductListDto extends BaseDto {

    /**
     * FeatureEnum has one constant, LOCATION, so that is the only value.
     */
    private FeatureEnum feature;

    public ProductListDto(FeatureEnum feature) {
        this.feature = feature;
    }
}
