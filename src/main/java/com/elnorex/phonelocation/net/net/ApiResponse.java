package com.elnorex.phonelocation.net.net;

/**
 * Envelope of every server answer: code 0 is success, 900 an unknown or expired token, anything
 * else a failure described by message.
 */
public class ApiResponse {

    private int code;
    private String message;

    /**
     * No-argument constructor, needed by Gson and by HttpUtils when it builds failure responses.
     */
    public ApiResponse() {
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Only code 0 counts as success; 900 and the -1 of a local failure are failures too.
     */
    public boolean success() {
        return code == 0;
    }
}
