package com.elnorex.phonelocation.bean;

/**
 * A friend request, as request_list lists it and as pushes 1 and 2 carry it: userName asked
 * otherUserName to be friends.
 */
public class JPushBean {

    private long id;
    private String userName;
    private String otherUserName;
    /**
     * Null when the JSON omits it or sends a name that is not in FriendRequestStatusEnum.
     */
    private FriendRequestStatusEnum requestStatus;

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getOtherUserName() {
        return otherUserName;
    }

    public FriendRequestStatusEnum getRequestStatus() {
        return requestStatus;
    }
}
