package com.tordenix.intellij.qoder.editor.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * The suggestions of one request in an editor, and which of them is shown.
 */
public class CosyEditorInlayList {
    @Getter
    private final InlayCompletionRequest request;

    private final List<CosyEditorInlayItem> items = new ArrayList<>();

    @Getter
    private int selectIndex;

    public CosyEditorInlayList(InlayCompletionRequest request) {
        this.request = request;
    }

    /**
     * Adds a suggestion unless the same text is already listed; returns its index.
     */
    public synchronized int add(CosyEditorInlayItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getContent().equals(item.getContent())) {
                return i;
            }
        }
        items.add(item);
        return items.size() - 1;
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public synchronized int size() {
        return items.size();
    }

    /**
     * Selects the item at index, going round at either end; null when the list is empty.
     */
    public synchronized CosyEditorInlayItem select(int index) {
        if (items.isEmpty()) {
            return null;
        }
        selectIndex = Math.floorMod(index, items.size());
        return items.get(selectIndex);
    }

    public synchronized CosyEditorInlayItem getCurrentInlayItem() {
        return items.isEmpty() ? null : items.get(selectIndex);
    }

    /**
     * Keeps only the shown item, for accepting it line by line.
     */
    public synchronized CosyEditorInlayItem getCurrentAndRemoveOtherInlayItem() {
        CosyEditorInlayItem current = getCurrentInlayItem();
        items.clear();
        selectIndex = 0;
        if (current != null) {
            items.add(current);
        }
        return current;
    }
}
