/*
 * Carries a location request to a friend, with the same four fields and plain void setters as the
 * reply message.
 */
package com.elnorex.phonelocation.bean;

public class RequestAskForFriendLocationMsg {
    private int requestCode;
    private String friendUserName;
    /**
     * A boxed Boolean that is null until it is set, so a caller must check it before unboxing it
     * to a boolean.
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
