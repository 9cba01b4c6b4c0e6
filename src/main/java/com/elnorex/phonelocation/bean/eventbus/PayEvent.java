package com.elnorex.phonelocation.bean.eventbus;

/**
 * Result of placing an order and handing it to the pay app; on success the order to poll.
 */
public class PayEvent {

    private boolean succeed;
    /**
     * PayDao fills orderNo only on success and msg only on failure; the other stays null.
     */
    private String orderNo;
    private String msg;

    public boolean isSucceed() {
        return succeed;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getMsg() {
        return msg;
    }

    public PayEvent setSucceed(boolean succeed) {
        this.succeed = succeed;
        return this;
    }

    public PayEvent setOrderNo(String orderNo) {
        this.orderNo = orderNo;
        return this;
    }

    public PayEvent setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
