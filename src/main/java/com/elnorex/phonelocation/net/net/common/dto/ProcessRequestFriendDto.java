/*
 * Body for CommonApiService.processRequest, naming which request to answer and whether it is
 * accepted.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

public class ProcessRequestFriendDto extends BaseDto {

    /**
     * These fields are public as well as reachable through the chained setters; if left unset,
     * accept is false and requestId is 0.
     */
    public boolean accept;
    public long requestId;

    public long getRequestId() {
        return requestId;
    }

    public boolean isAccept() {
        return accept;
    }

    public ProcessRequestFriendDto setAccept(boolean accept) {
        this.accept = accept;
        return this;
    }

    public ProcessRequestFriendDto setRequestId(long requestId) {
        this.requestId = requestId;
        return this;
    }
}
