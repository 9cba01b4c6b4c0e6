/*
 * Models a membership reply whose data is a VipInfo: a boolean flag plus start time, end time and
 * name, all kept as unparsed strings and set through setters that return the VipInfo for chaining.
 */
package com.elnorex.phonelocation.net;

public class VipInfoResponseBean extends ResponseBaseBean<VipInfoResponseBean.VipInfo> {


    /**
     * Non-static inner class, so instances can only be made through an enclosing
     * VipInfoResponseBean.
     */
    public class VipInfo {
        private boolean vip;      //true-是会员，false-否
        private String starttime; //会员开始时间
        private String endtime;   //会员结束时间
        private String vipname;   //会员称呼名

        public String getEndtime() {
            return endtime;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getVipname() {
            return vipname;
        }

        public boolean isVip() {
            return vip;
        }

        public VipInfo setEndtime(String endtime) {
            this.endtime = endtime;
            return this;
        }

        public VipInfo setStarttime(String starttime) {
            this.starttime = starttime;
            return this;
        }

        public VipInfo setVip(boolean vip) {
            this.vip = vip;
            return this;
        }

        public VipInfo setVipname(String vipname) {
            this.vipname = vipname;
            return this;
        }

        @Override
        public String toString() {
            // Reads through the getters rather than the fields, and prints null times or names as
            // the word null.
            return "VipInof[vip:" + isVip() + ",startTime:" + getStarttime() + ",endTime:" + getEndtime() + ",vipname:" + getVipname() + "]";
        }
    }
}
