/*
 * Request body holding one account name, set through a setter that returns the same object so
 * calls can chain.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Body for delete_friend.
 */
public class DeleteFriendDto extends BaseDto {

    private String otherUserName;

    public DeleteFriendDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
