package com.elnorex.phonelocation.bean.eventbus;

/**
 * Result of the automatic login at start.
 */
public class AutoLoginEvent {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    /**
     * Returns this so an event can be built and posted in one expression.
     */
    public AutoLoginEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
