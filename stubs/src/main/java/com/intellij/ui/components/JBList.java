// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.components;

import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import java.awt.Graphics;
import java.util.Collection;

/** A list that shows its empty text while it has no items. */
public class JBList<E> extends JList<E> implements ComponentWithEmptyText {
    private final StatusText emptyText = new StatusText(this) {
        @Override
        protected boolean isStatusVisible() {
            return getModel().getSize() == 0;
        }
    };

    public JBList() {
    }

    public JBList(ListModel<E> dataModel) {
        super(dataModel);
    }

    @SafeVarargs
    public JBList(E... listData) {
        super(listData);
    }

    public JBList(Collection<? extends E> items) {
        super(model(items));
    }

    private static <E> ListModel<E> model(Collection<? extends E> items) {
        DefaultListModel<E> model = new DefaultListModel<>();
        model.addAll(items);
        return model;
    }

    @Override
    public StatusText getEmptyText() {
        return emptyText;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        emptyText.paint(this, g);
    }
}
