package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Body for last_location and update_location_time; without otherUserName it means the user's own.
 */
public class LastLocationDto extends BaseDto {

    private String otherUserName;

    /**
     * Returns this for chaining; if this is never called, the field stays null.
     */
    public LastLocationDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
