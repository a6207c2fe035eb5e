package com.dravetix.position.info.eventbus;

import com.dravetix.position.info.JPushInfo;

import java.util.List;

/**
 * One page of the pending friend requests to me. totalPage is the number of requests in this
 * page, which was asked with page size 200: a full page (>= 200) means another may follow.
 */
public class GetAddFriendRequestEvent {

    private final List<JPushInfo> jPushInfoList;
    private final int totalPage;

    public GetAddFriendRequestEvent(List<JPushInfo> jPushInfoList, int totalPage) {
        this.jPushInfoList = jPushInfoList;
        this.totalPage = totalPage;
    }

    public List<JPushInfo> getjPushInfoList() {
        return jPushInfoList;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
