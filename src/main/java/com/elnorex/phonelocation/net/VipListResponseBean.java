/*
 * Models a reply whose data is a list of VipListBean groups, each with a title, a floor string and
 * its own list of VipTypListBean entries. Each entry carries an integer type number and time, a
 * name, two float prices and a selection flag. Both nested classes are static, so they can be
 * built without an enclosing response object.
 */
package com.elnorex.phonelocation.net;

import java.util.List;

public class VipListResponseBean extends ResponseBaseBean<List<VipListResponseBean.VipListBean>> {

    public static class VipListBean {

        private String title;
        private String floor;
        /**
         * Stays null until setVipTypList is called; the getter returns the stored list itself, so
         * changes made through it show in this bean.
         */
        private List<VipTypListBean> vipTypList;

        public String getFloor() {
            return floor;
        }

        public String getTitle() {
            return title;
        }

        public List<VipTypListBean> getVipTypList() {
            return vipTypList;
        }

        public void setFloor(String floor) {
            this.floor = floor;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setVipTypList(List<VipTypListBean> vipTypList) {
            this.vipTypList = vipTypList;
        }

        public static class VipTypListBean {

            private int viptypeno;
            private int viptime;
            private String viptypename;
            /**
             * Two separate float prices are kept; nothing here derives one from the other or
             * checks their order.
             */
            private float viptypecurrentprice;
            private float viptypeprice;
            /**
             * Defaults to false and is not tied to any other field; setSelected returns this for
             * chaining.
             */
            private boolean isSelected;

            public int getViptime() {
                return viptime;
            }

            public float getViptypecurrentprice() {
                return viptypecurrentprice;
            }

            public String getViptypename() {
                return viptypename;
            }

            public int getViptypeno() {
                return viptypeno;
            }

            public float getViptypeprice() {
                return viptypeprice;
            }

            public boolean isSelected() {
                return isSelected;
            }

            public VipTypListBean setSelected(boolean selected) {
                isSelected = selected;
                return this;
            }

            public VipTypListBean setViptime(int viptime) {
                this.viptime = viptime;
                return this;
            }

            public VipTypListBean setViptypecurrentprice(float viptypecurrentprice) {
                this.viptypecurrentprice = viptypecurrentprice;
                return this;
            }

            public VipTypListBean setViptypename(String viptypename) {
                this.viptypename = viptypename;
                return this;
            }

            public VipTypListBean setViptypeno(int viptypeno) {
                this.viptypeno = viptypeno;
                return this;
            }

            public VipTypListBean setViptypeprice(float viptypeprice) {
                this.viptypeprice = viptypeprice;
                return this;
            }
        }
    }
}
