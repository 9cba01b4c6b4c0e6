package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Body shared by CommonApiService.requestFriend and isNotFriend, so one built object serves both
 * calls; each setter returns this for chaining.
 */
public class RequestFriendDto extends BaseDto {
    private String otherUserName;
    private String requestRemark;
    /**
     * Nothing here checks either remark for null or length; a remark that is never set stays null.
     */
    private String friendRemark;

    public String getFriendRemark() {
        return friendRemark;
    }

    public String getOtherUserName() {
        return otherUserName;
    }

    public String getRequestRemark() {
        return requestRemark;
    }

    public RequestFriendDto setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
        return this;
    }

    public RequestFriendDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }

    public RequestFriendDto setRequestRemark(String requestRemark) {
        this.requestRemark = requestRemark;
        return this;
    }
}
