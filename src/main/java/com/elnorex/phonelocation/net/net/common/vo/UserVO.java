package com.elnorex.phonelocation.net.net.common.vo;

/**
 * A friend in friend_list: the account and the name the user gave the friend.
 */
public class UserVO {

    private String userName;
    /**
     * Set by the user, so it may differ from userName.
     */
    private String friendRemark;

    public String getFriendRemark() {
        return friendRemark;
    }

    public String getUserName() {
        return userName;
    }
}
