package com.dravetix.position.net.net;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a zero-based paged query.
 */
public class PagedList<T> {

    private List<T> content;
    private int totalPages;

    public PagedList() {
    }

    public PagedList(List<T> content, int totalPages) {
        this.content = content;
        this.totalPages = totalPages;
    }

    public List<T> getContent() {
        if (content == null) {
            content = new ArrayList<>();
        }
        return content;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
