/*
 * Combo box that labels items with a caller-supplied name function and can keep a title entry
 * pinned at index 0 as a placeholder. After setTitleValue, a model listener re-inserts and
 * reselects the title whenever it is missing from the front, and getNonDefaultSelected plus every
 * added action listener treat a selected title as no choice.
 */
package com.tordenix.intellij.ui.component;

import com.intellij.ui.ListCellRendererWrapper;

import java.awt.event.ActionListener;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class CustomComboBox2<T> extends JComboBox<T> {

    private T titleValue = null;

    public CustomComboBox2() {
        // Falls back to toString; the renderer never passes null to it, showing blank text
        // instead.
        this(Objects::toString);
    }

    public CustomComboBox2(Function<T, String> nameProvider) {
        setRenderer(new ListCellRendererWrapper<T>() {
            @Override
            public void customize(JList list, T value, int index, boolean selected, boolean hasFocus) {
                if (value != null) {
                    setText(nameProvider.apply(value));
                } else {
                    setText("");
                }
            }
        });
    }

    public T getNonDefaultSelected() {
        // ignore the title value
        if (titleValue != null && titleValue == getSelectedItem()) {
            return null;
        }
        return (T) getSelectedItem();
    }

    private static class MyListDataListener implements ListDataListener {
        private final Runnable runnable;

        private MyListDataListener(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void intervalAdded(ListDataEvent e) {
            runnable.run();
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
            runnable.run();
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
            runnable.run();
        }
    }

    public void setTitleValue(T titleValue) {
        // Once a non-null title is set, later calls return here.
        if (this.titleValue != null) {
            return;
        }
        this.titleValue = titleValue;
        removeAllItems();
        addItem(titleValue);
        setSelectedIndex(0);
        getModel().addListDataListener(new MyListDataListener(() -> {
            DefaultComboBoxModel<T> comboBoxModel = (DefaultComboBoxModel<T>) getModel();
            // Inserting the title fires intervalAdded again, but the title is then at index 0, so
            // the check fails and the loop ends; after removeAllItems the size is 0 and the title
            // is put back.
            if (comboBoxModel.getSize() == 0 || !titleValue.equals(comboBoxModel.getElementAt(0))) {
                comboBoxModel.insertElementAt(titleValue, 0);
                setSelectedIndex(0);
            }
        }));
    }

    @Override
    public void addActionListener(ActionListener l) {
        super.addActionListener(e -> {
            // Events fired while the title is selected never reach the wrapped listener.
            if (titleValue == null || getSelectedItem() != titleValue) {
                l.actionPerformed(e);
            }
        });
    }
}
