package com.dravetix.position.net.net;

import java.util.List;

/**
 * One page of a zero-based paged query.
 */
public class PagedList<T> extends BasePagedList<T> {

    public PagedList() {
    }

    public PagedList(List<T> content, int totalPages) {
        super(content, totalPages);
    }
}
