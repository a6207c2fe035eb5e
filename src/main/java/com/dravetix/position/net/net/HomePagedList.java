package com.dravetix.position.net.net;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's copy of a friend page. It does not extend PagedList, so it never reaches the
 * friend list screen's subscriber.
 */
public class HomePagedList<T> {

    private List<T> content;
    private int totalPages;

    public HomePagedList(List<T> content, int totalPages) {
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
