// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.ui;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import java.util.Comparator;

/** A column of a ListTableModel: its name and the value it shows of each row's item. */
public abstract class ColumnInfo<Item, Aspect> {
    private String name;

    public ColumnInfo(String name) {
        this.name = name;
    }

    public abstract Aspect valueOf(Item item);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Class<?> getColumnClass() {
        return String.class;
    }

    public boolean isCellEditable(Item item) {
        return false;
    }

    public void setValue(Item item, Aspect value) {
    }

    public TableCellRenderer getRenderer(Item item) {
        return null;
    }

    public TableCellEditor getEditor(Item item) {
        return null;
    }

    /** The column's fixed width, or -1 to size it from its values. */
    public int getWidth(JTable table) {
        return -1;
    }

    /** A value as wide as the column's widest, to size it by. */
    public String getMaxStringValue() {
        return null;
    }

    public int getAdditionalWidth() {
        return 0;
    }

    public Comparator<Item> getComparator() {
        return null;
    }

    @Override
    public String toString() {
        return getName();
    }
}
