/*
 * Plain message object for a reply about a friend's location. It holds the friend's username and
 * remark, a nullable Boolean agreement and an int request code, with no logic beyond getters and
 * setters.
 */
package com.dravetix.position.data.bean;

public class ReplyAskForFriendLocationMsg {

    private String friendUserName;
    private String friendRemark;
    /**
     * Boxed Boolean, so it is null until set; unboxing a null into a boolean throws
     * NullPointerException.
     */
    private Boolean agreement;
    private int requestCode;

    public String getFriendUserName() {
        return friendUserName;
    }

    public void setFriendUserName(String friendUserName) {
        this.friendUserName = friendUserName;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public void setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
    }

    public Boolean getAgreement() {
        return agreement;
    }

    public void setAgreement(Boolean agreement) {
        this.agreement = agreement;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}
