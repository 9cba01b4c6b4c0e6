/*
 * Carries a gold amount as text and two boolean flags inside the shared response wrapper; its data
 * slot is typed as this same class, so getData yields another GoldInfoResponseBean.
 */
package com.elnorex.phonelocation.net;

public class GoldInfoResponseBean extends ResponseBaseBean<GoldInfoResponseBean> {

    private String gold;//金币

    private boolean qiandao;//true-已签到

    private boolean yuedu;

    public String getGold() {
        return gold;
    }

    public boolean isQiandao() {
        return qiandao;
    }

    public boolean isYuedu() {
        return yuedu;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public void setQiandao(boolean qiandao) {
        this.qiandao = qiandao;
    }

    public void setYuedu(boolean yuedu) {
        this.yuedu = yuedu;
    }
}
