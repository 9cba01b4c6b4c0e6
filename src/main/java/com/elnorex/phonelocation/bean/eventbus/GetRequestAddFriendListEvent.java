/*
 * Event that bundles one page of push entries with the total page count. A receiver can show the
 * entries and decide from the count whether more pages exist.
 */
package com.elnorex.phonelocation.bean.eventbus;

import com.elnorex.phonelocation.bean.JPushBean;

import java.util.List;

public class GetRequestAddFriendListEvent {

    /**
     * Stored by reference exactly as passed, and null until it is set.
     */
    private List<JPushBean> jPushBeanList;
    private int totalPage;

    public int getTotalPage() {
        return totalPage;
    }

    public List<JPushBean> getjPushBeanList() {
        return jPushBeanList;
    }

    public GetRequestAddFriendListEvent setTotalPage(int totalPage) {
        this.totalPage = totalPage;
        return this;
    }

    public GetRequestAddFriendListEvent setjPushBeanList(List<JPushBean> jPushBeanList) {
        this.jPushBeanList = jPushBeanList;
        return this;
    }
}
