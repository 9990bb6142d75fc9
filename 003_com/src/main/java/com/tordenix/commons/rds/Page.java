/*
 * Holds one fetched page of items, with flags that tell whether it is the first and the last, so
 * callers know when to stop paging.
 */
package com.tordenix.commons.rds;

import java.util.List;

/**
 * One page of a paged list.
 */
public class Page<T> {
    private final List<T> data;
    private final boolean first;
    private final boolean last;

    public Page(List<T> data, boolean first, boolean last) {
        this.data = data;
        this.first = first;
        this.last = last;
    }

    public List<T> getData() {
        return data;
    }

    public boolean isFirst() {
        return first;
    }

    public boolean isLast() {
        return last;
    }
}
