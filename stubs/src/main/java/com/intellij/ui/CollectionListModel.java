// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import javax.swing.AbstractListModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** A list model over a list of items. */
public class CollectionListModel<T> extends AbstractListModel<T> {
    private final List<T> items;

    public CollectionListModel() {
        items = new ArrayList<>();
    }

    public CollectionListModel(Collection<? extends T> items) {
        this.items = new ArrayList<>(items);
    }

    @SafeVarargs
    public CollectionListModel(T... items) {
        this.items = new ArrayList<>(Arrays.asList(items));
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public T getElementAt(int index) {
        return items.get(index);
    }

    /**
     * This stub hands back a copy, so later changes to the model do not show in the returned list.
     * The platform's model returns a read-only view of its live list instead.
     */
    public List<T> getItems() {
        return new ArrayList<>(items);
    }

    public void add(T element) {
        items.add(element);
        fireIntervalAdded(this, items.size() - 1, items.size() - 1);
    }

    public void add(List<? extends T> elements) {
        if (elements.isEmpty()) return;
        int first = items.size();
        items.addAll(elements);
        fireIntervalAdded(this, first, items.size() - 1);
    }

    public void add(int index, T element) {
        items.add(index, element);
        fireIntervalAdded(this, index, index);
    }

    public T remove(int index) {
        T removed = items.remove(index);
        fireIntervalRemoved(this, index, index);
        return removed;
    }

    public void remove(T element) {
        int index = items.indexOf(element);
        if (index >= 0) remove(index);
    }

    public void removeAll() {
        int size = items.size();
        if (size == 0) return;
        items.clear();
        fireIntervalRemoved(this, 0, size - 1);
    }

    public void replaceAll(List<? extends T> elements) {
        removeAll();
        add(elements);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
