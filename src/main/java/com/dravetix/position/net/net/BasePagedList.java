package com.dravetix.position.net.net;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a zero-based paged query. Only its subclasses are posted, each a type of its own so
 * that every screen receives just the page meant for it.
 */
public abstract class BasePagedList<T> {

    private List<T> content;
    private int totalPages;

    protected BasePagedList() {
    }

    protected BasePagedList(List<T> content, int totalPages) {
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
