package com.elnorex.phonelocation.net.net.common.vo;

import java.util.List;

/**
 * A membership product of product/list. checked is the pay screen's selection and is not part of
 * the JSON.
 */
public class ProductVO {

    private String sku;
    private double price;
    private double oldPrice;
    private List<ProductFeatureVO> productFeatures;
    /**
     * transient keeps it out of the JSON, so a freshly parsed product starts unchecked.
     */
    private transient boolean checked;

    public String getSku() {
        return sku;
    }

    public double getPrice() {
        return price;
    }

    public double getOldPrice() {
        return oldPrice;
    }

    public List<ProductFeatureVO> getProductFeatures() {
        return productFeatures;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Returns this so list updates can chain.
     */
    public ProductVO setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }
}
