package com.elnorex.phonelocation.bean;

/**
 * State of a friend request.
 */
public enum FriendRequestStatusEnum {
    /**
     * Gson maps these by name, so renaming a constant changes which server values match.
     */
    PENDING,
    ACCEPT,
    DENIED
}
