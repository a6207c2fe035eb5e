/*
 * Request body shared by requestFriend, isNotFriend and isHomeNotFriend, filled through chained
 * setters.
 */
package com.dravetix.position.net.net.common.dto;

import com.dravetix.position.net.net.BaseDto;

public class RequestFriendDto extends BaseDto {

    private String otherUserName;
    /**
     * A null friendRemark is dropped from the JSON, because the Gson used in HttpUtils skips null
     * fields.
     */
    private String friendRemark;

    public RequestFriendDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }

    public RequestFriendDto setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
        return this;
    }
}
