package com.elnorex.phonelocation.bean.eventbus;

/**
 * Result of deleting the own account, with the server's message.
 */
public class DeleteUserEvent {

    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Setters return this for chaining; msg stays null unless setMsg is called.
     */
    public DeleteUserEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public DeleteUserEvent setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
