/*
 * Presents a list as a table of one row (horizontal) or one column (vertical), so the same items
 * can be laid across or down a JTable.
 */
package com.tordenix.intellij.qoder.ui.search.renderer;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SingleDimensionalTableModel<T> extends AbstractTableModel {

    private final boolean isHorizontal;

    private final List<T> items;

    private Class<T> typeParameterClass;

    public SingleDimensionalTableModel(List<T> items, Class<T> typeParameterClass, boolean isHorizontal) {
        this.isHorizontal = isHorizontal;
        this.items = items;
        this.typeParameterClass = typeParameterClass;
    }

    @Override
    public int getRowCount() {
        return isHorizontal ? 1 : items.size();
    }

    @Override
    public int getColumnCount() {
        return isHorizontal ? items.size() : 1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Horizontal mode indexes the list by column. For example, three items give a 1x3 table,
        // and cell (0,2) returns item 2.
        rowIndex = isHorizontal ? columnIndex : rowIndex;
        return items.get(rowIndex);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Every column reports the same class, so a JTable picks one renderer and editor for all
        // cells.
        return typeParameterClass;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }
}
