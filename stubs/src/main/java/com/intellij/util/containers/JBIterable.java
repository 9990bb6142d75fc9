// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.containers;

import java.util.Collections;
import java.util.Iterator;

/** An iterable over the items of another. */
public class JBIterable<E> implements Iterable<E> {
    private final Iterable<? extends E> items;

    protected JBIterable(Iterable<? extends E> items) {
        this.items = items;
    }

    public static <E> JBIterable<E> from(Iterable<? extends E> items) {
        return new JBIterable<>(items == null ? Collections.<E>emptyList() : items);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<E> iterator() {
        return (Iterator<E>) items.iterator();
    }
}
