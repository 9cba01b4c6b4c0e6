/*
 * Generic reply envelope: subclasses fix T to their payload type, beside a result head, the sent
 * JSON request and the request duration.
 */
package com.elnorex.phonelocation.net;

import java.io.Serializable;

import org.json.JSONObject;

public class ResponseBaseBean<T> implements Serializable {

    private ResponseHeadBean head;
    private long useTime = 0;//请求耗时
    private T data;
    private JSONObject requestData;

    public ResponseBaseBean() {
    }

    public T getData() {
        return data;
    }

    public ResponseHeadBean getHead() {
        return head;
    }

    public JSONObject getRequestData() {
        return requestData;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Unlike the other setters, this returns the bean (as a raw ResponseBaseBean) so the head
     * assignment can be chained.
     */
    public ResponseBaseBean setHead(ResponseHeadBean head) {
        this.head = head;
        return this;
    }

    public void setRequestData(JSONObject requestData) {
        this.requestData = requestData;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    @Override
    public String toString() {
        // Quotes requestData but not data, and relies on each part's own toString, so null fields
        // print as null.
        return "ResponseBaseBean{" +
                "head=" + head +
                ", useTime=" + useTime +
                ", data=" + data +
                ", requestData='" + requestData + '\'' +
                '}';
    }
}
