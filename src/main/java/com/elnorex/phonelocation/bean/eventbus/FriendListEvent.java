/*
 * Event carrying the outcome of loading friends: the UserVO list on success, otherwise a message.
 * Setters return this so the event can be built in one chained expression.
 */
package com.elnorex.phonelocation.bean.eventbus;

import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import java.util.List;

/**
 * One page of the friend list, or a failure with the server's message.
 */
public class FriendListEvent {

    private boolean success;
    /**
     * Null unless a sender sets it, as on a failed load.
     */
    private List<UserVO> userlist;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public List<UserVO> getUserlist() {
        return userlist;
    }

    public FriendListEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public FriendListEvent setUserlist(List<UserVO> userlist) {
        this.userlist = userlist;
        return this;
    }

    public FriendListEvent setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
