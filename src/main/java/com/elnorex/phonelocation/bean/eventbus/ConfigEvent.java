/*
 * Event that carries whether a verification code is needed. The flag defaults to false, and the
 * setter returns the event for chaining.
 */
package com.elnorex.phonelocation.bean.eventbus;

public class ConfigEvent {

    private boolean isNeedVerificationCode;

    public boolean isNeedVerificationCode() {
        return isNeedVerificationCode;
    }

    public ConfigEvent setNeedVerificationCode(boolean needVerificationCode) {
        isNeedVerificationCode = needVerificationCode;
        return this;
    }
}
