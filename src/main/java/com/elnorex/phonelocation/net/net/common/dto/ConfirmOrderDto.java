package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.constants.PayTypeEnum;

/**
 * Body for confirm_order: the product, how it is paid, the contact phone as remark, which pay
 * apps are installed, and the price shown.
 */
public class ConfirmOrderDto extends BaseDto {

    private String sku;
    private PayTypeEnum payType;
    private String remark;
    private String payAppsStatus;
    /**
     * Each field name is its JSON key; payType goes out as the enum constant's name, and price as
     * a double such as 9.9.
     */
    private double price;

    public ConfirmOrderDto(String sku, PayTypeEnum payType, String remark, String payAppsStatus, double price) {
        this.sku = sku;
        this.payType = payType;
        this.remark = remark;
        this.payAppsStatus = payAppsStatus;
        this.price = price;
    }
}
