package com.elnorex.phonelocation.net.net.common.vo;

/**
 * What confirm_order answers: the order number, and what the pay app needs to start paying —
 * the signed order string for Alipay (alipayOrderInfo), or the fields of a WeChat PayReq (its app
 * id is the wxAppId config).
 */
public class ConfirmOrderVO {

    /**
     * Kept so the order's status can be checked through order_status after paying.
     */
    private String orderNo;
    private String alipayOrderInfo;
    /**
     * The wx fields map one to one onto the PayReq's fields; the app id comes from config, not
     * from here.
     */
    private String wxPartnerId;
    private String wxPrepayId;
    private String wxPackageValue;
    private String wxNonceStr;
    private String wxTimeStamp;
    private String wxSign;

    public String getOrderNo() {
        return orderNo;
    }

    public String getAlipayOrderInfo() {
        return alipayOrderInfo;
    }

    public String getWxPartnerId() {
        return wxPartnerId;
    }

    public String getWxPrepayId() {
        return wxPrepayId;
    }

    public String getWxPackageValue() {
        return wxPackageValue;
    }

    public String getWxNonceStr() {
        return wxNonceStr;
    }

    public String getWxTimeStamp() {
        return wxTimeStamp;
    }

    public String getWxSign() {
        return wxSign;
    }
}
