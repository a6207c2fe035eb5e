/*
 * Friend entry parsed from friendList, plus a transient addFriendItem flag that only the client
 * sets.
 */
package com.dravetix.position.net.net.common.vo;

/**
 * One friend row.
 */
public class UserVO {

    private String userName;
    private String friendRemark;
    /**
     * Client-only placeholder row that opens "add friend".
     */
    private transient boolean addFriendItem;

    public String getUserName() {
        return userName;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public boolean isAddFriendItem() {
        return addFriendItem;
    }

    /**
     * Gson ignores the transient field, so parsed rows always have it false; only this setter
     * turns it on, returning this for chaining.
     */
    public UserVO setAddFriendItem(boolean addFriendItem) {
        this.addFriendItem = addFriendItem;
        return this;
    }
}
