package com.tordenix.intellij.ui.component;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.function.Function;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * A combo box that shows each item by the name the provider gives it, optionally of a fixed width.
 */
public class CustomComboBox<T> extends JComboBox<T> {
    private T defaultElement;

    public CustomComboBox() {
        this(String::valueOf);
    }

    public CustomComboBox(Function<T, String> nameProvider) {
        this(nameProvider, -1);
    }

    public CustomComboBox(Function<T, String> nameProvider, int width) {
        setRenderer(new DefaultListCellRenderer() {
            @Override
            @SuppressWarnings("unchecked")
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
                                                          boolean focus) {
                super.getListCellRendererComponent(list, value, index, selected, focus);
                T shown = value == null ? defaultElement : (T) value;
                setText(shown == null ? "" : nameProvider.apply(shown));
                return this;
            }
        });
        if (width > 0) {
            Dimension size = getPreferredSize();
            setPreferredSize(new Dimension(width, size.height));
        }
    }

    /** Shown in place of an empty selection (no item selected, or none in the list); it is not an item. */
    public void setDefaultElement(T element) {
        defaultElement = element;
        repaint();
    }

    /** Calls the listener each time an item gets selected. */
    public void addSelectionListener(ItemListener listener) {
        addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                listener.itemStateChanged(e);
            }
        });
    }
}
