package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Body for friend_list and request_list; pageIndex counts from 0.
 */
public class FriendListDto extends BaseDto {

    /**
     * Counts from 0, which is also its value when the setter is never called.
     */
    private int pageIndex;

    public FriendListDto setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }
}
