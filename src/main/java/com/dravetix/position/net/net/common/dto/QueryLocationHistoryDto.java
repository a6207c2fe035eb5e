/*
 * Request body for locationHistory: a day string and another user's name, both set through chained
 * setters that return this.
 */
package com.dravetix.position.net.net.common.dto;

import com.dravetix.position.net.net.BaseDto;

public class QueryLocationHistoryDto extends BaseDto {

    /**
     * yyyy-MM-dd
     */
    private String day;
    /**
     * Left out of the JSON when never set, since the Gson used by HttpUtils skips null fields.
     */
    private String otherUserName;

    public QueryLocationHistoryDto setDay(String day) {
        this.day = day;
        return this;
    }

    public QueryLocationHistoryDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
