/*
 * Response model filled from JSON; only the payment status has a getter, so the order number is
 * not readable here.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import com.elnorex.phonelocation.net.net.constants.PayStatusEnum;

/**
 * An order as order_status reports it.
 */
public class OrderVO {

    private String orderNo;
    private PayStatusEnum payStatus;

    public PayStatusEnum getPayStatus() {
        return payStatus;
    }
}
