package com.elnorex.phonelocation.bean.eventbus;

/**
 * A friend request was accepted, so friend lists reload.
 */
public class RequestFriendEvent {
}
