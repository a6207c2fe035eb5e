package com.dravetix.position.net.net.common.dto;

import com.dravetix.position.net.net.BaseDto;

/**
 * Sent with otherUserName for lastLocation, and bare for updateLocationTime.
 */
public class LastLocationDto extends BaseDto {

    private String otherUserName;

    public LastLocationDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
