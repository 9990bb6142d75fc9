// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
    public ComboBox() {
    }

    public ComboBox(ComboBoxModel<E> model) {
        super(model);
    }

    public ComboBox(E[] items) {
        super(items);
    }

    public ComboBox(int width) {
        setMinimumAndPreferredWidth(width);
    }

    public void setMinimumAndPreferredWidth(int width) {
        setMinimumSize(new java.awt.Dimension(width, getMinimumSize().height));
        setPreferredSize(new java.awt.Dimension(width, getPreferredSize().height));
    }
}
