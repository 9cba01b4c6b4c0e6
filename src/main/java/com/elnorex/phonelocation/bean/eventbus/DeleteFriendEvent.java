/*
 * Event carrying the outcome of a friend deletion; the setters return this, so a sender can build
 * it in one expression such as new DeleteFriendEvent().setSuccess(true).setMsg(msg).
 */
package com.elnorex.phonelocation.bean.eventbus;

/**
 * Result of deleting a friend, with the server's message.
 */
public class DeleteFriendEvent {

    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public DeleteFriendEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public DeleteFriendEvent setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
