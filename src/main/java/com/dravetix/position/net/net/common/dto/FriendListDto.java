/*
 * Paging request for the friend list and the pending friend requests, with chained setters.
 */
package com.dravetix.position.net.net.common.dto;

import com.dravetix.position.net.net.BaseDto;

/**
 * Zero-based page query.
 */
public class FriendListDto extends BaseDto {

    private int pageIndex;
    /**
     * Defaults to 10 per page; FriendInterface raises it to 200 for pending requests.
     */
    private int pageSize = 10;

    public FriendListDto setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public FriendListDto setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }
}
