package com.elnorex.phonelocation.net.net.constants;

/**
 * State of an order as order_status reports it.
 */
public enum PayStatusEnum {
    /**
     * Constant names must match the server's strings exactly.
     */
    PENDING,
    PAID,
    CLOSED,
    REFUNDED
}
