package com.dravetix.position.net.net;

import java.util.List;

/**
 * The home screen's copy of a friend page. It does not extend PagedList, so it never reaches the
 * friend list screen's subscriber.
 */
public class HomePagedList<T> extends BasePagedList<T> {

    public HomePagedList(List<T> content, int totalPages) {
        super(content, totalPages);
    }
}
