package com.tordenix.intellij.ui.component;

import java.awt.Component;
import java.awt.Dimension;
import java.util.function.Function;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * A combo box that shows each item by the name the provider gives it, optionally of a fixed width.
 */
public class CustomComboBox<T> extends JComboBox<T> {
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
                setText(value == null ? "" : nameProvider.apply((T) value));
                return this;
            }
        });
        if (width > 0) {
            Dimension size = getPreferredSize();
            setPreferredSize(new Dimension(width, size.height));
        }
    }
}
