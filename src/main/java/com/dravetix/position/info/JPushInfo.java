package com.dravetix.position.info;

/**
 * A friend request: an item of the pending list, and the payload of the request and answer
 * notices. userName sent the request to otherUserName.
 */
public class JPushInfo {

    private long id;
    private String userName;
    private String otherUserName;
    private AddFriendRequestStatusEnum requestStatus;

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getOtherUserName() {
        return otherUserName;
    }

    public AddFriendRequestStatusEnum getRequestStatus() {
        return requestStatus;
    }
}
