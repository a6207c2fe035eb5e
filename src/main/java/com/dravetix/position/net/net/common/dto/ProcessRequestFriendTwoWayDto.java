/*
 * Request body for processFriendRequestTwoWay; all three fields are set once by the constructor.
 */
package com.dravetix.position.net.net.common.dto;

import com.dravetix.position.net.net.BaseDto;

/**
 * Answer to the friend request with this id.
 */
public class ProcessRequestFriendTwoWayDto extends BaseDto {

    private long id;
    private boolean accept;
    /**
     * remark may be null; the Gson in HttpUtils does not call serializeNulls, so a null field is
     * left out of the body.
     */
    private String remark;

    public ProcessRequestFriendTwoWayDto(long id, boolean accept, String remark) {
        this.id = id;
        this.accept = accept;
        this.remark = remark;
    }
}
