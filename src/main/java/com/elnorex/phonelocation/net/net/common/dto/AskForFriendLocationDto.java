package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Body for ask_for_friend_location; requestCode comes back in the friend's reply.
 */
public class AskForFriendLocationDto extends BaseDto {

    private String friendUserName;
    /**
     * These fields have no getters; Gson writes them into the body under their field names.
     */
    private int requestCode;

    public AskForFriendLocationDto(String friendUserName, int requestCode) {
        this.friendUserName = friendUserName;
        this.requestCode = requestCode;
    }
}
