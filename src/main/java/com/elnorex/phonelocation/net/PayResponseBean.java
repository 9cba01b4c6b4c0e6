/*
 * Models a payment reply whose data is a PayInfo carrying an order string and a platform string.
 */
package com.elnorex.phonelocation.net;

public class PayResponseBean extends ResponseBaseBean<PayResponseBean.PayInfo> {

    /**
     * Being non-static, each PayInfo must be created through an enclosing PayResponseBean
     * instance.
     */
    public class PayInfo {
        private String payorder; //订单号
        private String payplatformno; //支付平台编号

        public String getPayorder() {
            return payorder;
        }

        public String getPayplatformno() {
            return payplatformno;
        }

        public PayInfo setPayorder(String payorder) {
            this.payorder = payorder;
            return this;
        }

        public PayInfo setPayplatformno(String payplatformno) {
            this.payplatformno = payplatformno;
            return this;
        }
    }
}
