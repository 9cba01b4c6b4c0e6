/*
 * Request body with one city name, fixed at construction since no setter exists.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Body for is_city_free.
 */
public class IsCityFreeDto extends BaseDto {

    private String city;

    public IsCityFreeDto(String city) {
        this.city = city;
    }
}
