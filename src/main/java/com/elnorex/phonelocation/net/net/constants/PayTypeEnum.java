package com.elnorex.phonelocation.net.net.constants;

/**
 * How an order is paid.
 */
public enum PayTypeEnum {
    /**
     * ALIPAY_APP pairs with alipayOrderInfo, WXPAY_APP with the wx fields of ConfirmOrderVO.
     */
    ALIPAY_APP,
    WXPAY_APP
}
