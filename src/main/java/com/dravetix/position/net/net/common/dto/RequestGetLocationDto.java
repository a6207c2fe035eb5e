/*
 * Request body for requestGetLocation; LocationInterface.requestGetLocationHome fills
 * otherUserName from its phone argument and passes requestCode through.
 */
package com.dravetix.position.net.net.common.dto;

import com.dravetix.position.net.net.BaseDto;

/**
 * Asks the friend otherUserName for his location.
 */
public class RequestGetLocationDto extends BaseDto {

    private String otherUserName;
    private int requestCode;

    public RequestGetLocationDto(String otherUserName, int requestCode) {
        this.otherUserName = otherUserName;
        this.requestCode = requestCode;
    }
}
