// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;

/** A list renderer whose subclass only sets the text, icon and tooltip of each item. */
public abstract class ListCellRendererWrapper<T> implements ListCellRenderer<T> {
    private final DefaultListCellRenderer renderer = new DefaultListCellRenderer();
    private String text;
    private Icon icon;
    private String toolTip;

    public abstract void customize(JList list, T value, int index, boolean selected, boolean hasFocus);

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
        text = null;
        icon = null;
        toolTip = null;
        customize(list, value, index, selected, hasFocus);
        JLabel label = (JLabel) renderer.getListCellRendererComponent(list, text != null ? text : value, index, selected, hasFocus);
        label.setIcon(icon);
        label.setToolTipText(toolTip);
        return label;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setIcon(Icon icon) {
        this.icon = icon;
    }

    public final void setToolTipText(String toolTipText) {
        this.toolTip = toolTipText;
    }
}
