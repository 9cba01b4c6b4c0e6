package com.elnorex.phonelocation.bean.eventbus;

/**
 * Final state of a paid order; result says what went wrong when not successful.
 */
public class PayResultEvent {

    private boolean success;
    /**
     * Meaningful only when success is false; stays null unless set.
     */
    private String result;

    public boolean isSuccess() {
        return success;
    }

    public String getResult() {
        return result;
    }

    public PayResultEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public PayResultEvent setResult(String result) {
        this.result = result;
        return this;
    }
}
