package com.elnorex.phonelocation.net.net;

/**
 * ApiResponse with a payload under "data".
 */
public class DataResponse<T> extends ApiResponse {

    /**
     * Null when the answer has no data, and in the failure responses HttpUtils builds.
     */
    private T data;

    public T getData() {
        return data;
    }
}
