/*
 * Wraps a list so it can be transformed item by item and joined into one string; map builds a new
 * list and leaves the wrapped one untouched.
 */
package com.elnorex.phonelocation.net.net;

import java.util.ArrayList;
import java.util.List;

/**
 * Small list helper: Linq.of(list).map(fn).join(sep). A null list acts as an empty one.
 */
public class Linq<T> {

    public interface Func<T, R> {
        R apply(T item);
    }

    private final List<T> items;

    private Linq(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public static <T> Linq<T> of(List<T> items) {
        return new Linq<>(items);
    }

    public <R> Linq<R> map(Func<T, R> func) {
        List<R> result = new ArrayList<>();
        for (T item : items) {
            result.add(func.apply(item));
        }
        return new Linq<>(result);
    }

    public String join(String separator) {
        StringBuilder sb = new StringBuilder();
        // The separator goes before every item but the first, so [a, b, c] joined with ", " gives
        // "a, b, c"; a null item is appended as "null".
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items.get(i));
        }
        return sb.toString();
    }
}
