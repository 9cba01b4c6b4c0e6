/*
 * Holds the result code and message of a reply as plain strings; both setters return this so the
 * two can be set in one chained expression.
 */
package com.elnorex.phonelocation.net;

public class ResponseHeadBean {
    private String resultCode;
    private String resultMsg;

    public ResponseHeadBean() {
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public ResponseHeadBean setResultCode(String resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public ResponseHeadBean setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
        return this;
    }

    @Override
    public String toString() {
        // Both values are wrapped in quotes, so a null field prints as 'null' with the quotes.
        return "ResponseHeadBean{" +
                "resultCode='" + resultCode + '\'' +
                ", resultMsg='" + resultMsg + '\'' +
                '}';
    }
}
