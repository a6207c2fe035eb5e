/*
 * Request body for replyGetLocation, built once by LocationInterface.replyGetLocation from its
 * three arguments.
 */
package com.dravetix.position.net.net.common.dto;

import com.dravetix.position.net.net.BaseDto;

/**
 * Answers friendUserName's location request.
 */
public class ReplyGetLocationDto extends BaseDto {

    private String friendUserName;
    /**
     * Passed through unchanged from the caller; this class does not compare it with any earlier
     * RequestGetLocationDto.
     */
    private int requestCode;
    private boolean agreement;

    public ReplyGetLocationDto(String friendUserName, int requestCode, boolean agreement) {
        this.friendUserName = friendUserName;
        this.requestCode = requestCode;
        this.agreement = agreement;
    }
}
