package com.tordenix.intellij.window.view.table;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model of row objects: every cell's value is the row object itself, for renderers and
 * editors that show it in their own way; every cell is editable so its editor component works.
 */
public class CustomTableModel<T> extends AbstractTableModel {
    private final List<String> columnNames;
    private List<T> data;

    public CustomTableModel(List<String> columnNames, List<T> data) {
        this.columnNames = columnNames;
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.size();
    }

    @Override
    public String getColumnName(int column) {
        return columnNames.get(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return data.get(row);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return true;
    }
}
