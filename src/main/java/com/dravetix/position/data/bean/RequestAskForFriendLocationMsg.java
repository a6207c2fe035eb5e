/*
 * Plain message object for a request about a friend's location. It carries the same four fields as
 * the reply message: username, remark, a nullable agreement and a request code.
 */
package com.dravetix.position.data.bean;

public class RequestAskForFriendLocationMsg {

    private String friendUserName;
    private String friendRemark;
    /**
     * Boxed Boolean, null when never set; callers unboxing it must handle that case.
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
