package com.elnorex.phonelocation.bean.eventbus;

/**
 * Result of sending the registration SMS code, with the server's message.
 */
public class SendSMSEvent {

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
    public SendSMSEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public SendSMSEvent setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
