package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Body for reply_ask_for_friend_location: the asking friend, the code of the ask, and the answer.
 */
public class ReplyAskForFriendLocationDto extends BaseDto {

    private String friendUserName;
    /**
     * Must echo the code of the ask being answered, so the reply matches it.
     */
    private int requestCode;
    /**
     * True grants the location, false refuses it.
     */
    private boolean agreement;

    public ReplyAskForFriendLocationDto(String friendUserName, int requestCode, boolean agreement) {
        this.friendUserName = friendUserName;
        this.requestCode = requestCode;
        this.agreement = agreement;
    }
}
