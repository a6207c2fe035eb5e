/*
 * Wraps a list so it can be mapped element by element into a new list and joined into one string;
 * a null list behaves as empty.
 */
package com.dravetix.position.net.net;

import java.util.ArrayList;
import java.util.List;

/**
 * A tiny list helper: of(list).map(fn).join(sep).
 */
public class Linq<T> {

    public interface Func<T, R> {
        R apply(T t);
    }

    private final List<T> list;

    private Linq(List<T> list) {
        this.list = list == null ? new ArrayList<T>() : list;
    }

    public static <T> Linq<T> of(List<T> list) {
        return new Linq<>(list);
    }

    public <R> Linq<R> map(Func<T, R> func) {
        List<R> result = new ArrayList<>();
        for (T t : list) {
            result.add(func.apply(t));
        }
        // map builds a fresh list and never changes the wrapped one.
        return new Linq<>(result);
    }

    public String join(String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            // Each element goes through StringBuilder.append, so a null element appears as the
            // text null; [1, 2, 3] joined with ", " gives 1, 2, 3.
            sb.append(list.get(i));
        }
        return sb.toString();
    }
}
