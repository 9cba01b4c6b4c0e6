/*
 * Carries the answer to a friend's location request: the request code, the friend's user name and
 * remark, and the agreement flag. The setters return void, so they cannot be chained.
 */
package com.elnorex.phonelocation.bean;

public class ReplyAskForFriendLocationMsg {
    private int requestCode;
    private String friendUserName;
    /**
     * A boxed Boolean that stays null until it is set, so unboxing getAgreement() into a boolean
     * before an answer is stored throws NullPointerException.
     */
    private Boolean agreement;
    private String friendRemark;

    public Boolean getAgreement() {
        return agreement;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public String getFriendUserName() {
        return friendUserName;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setAgreement(Boolean agreement) {
        this.agreement = agreement;
    }

    public void setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
    }

    public void setFriendUserName(String friendUserName) {
        this.friendUserName = friendUserName;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}
