package com.elnorex.phonelocation.net.net;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a server list; pageIndex counts from 0. A new instance is an empty page.
 */
public class PagedList<T> {

    /**
     * Starts empty, not null, so a missing key needs no null check; only an explicit JSON null
     * leaves it null.
     */
    private List<T> content = new ArrayList<>();
    private int totalPages;
    private int pageIndex;
    private int pageSize;
    private int totalCount;

    public List<T> getContent() {
        return content;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
