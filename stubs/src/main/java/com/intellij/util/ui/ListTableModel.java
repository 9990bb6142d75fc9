// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.ui;

import javax.swing.table.AbstractTableModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A table model of a list of items, one a row, with a column info for each column. */
public class ListTableModel<Item> extends AbstractTableModel {
    private ColumnInfo[] columnInfos;
    private List<Item> items;
    private final int sortedColumnIndex;
    private boolean sortable;

    public ListTableModel(ColumnInfo... columnInfos) {
        this(columnInfos, new ArrayList<>(), 0);
    }

    public ListTableModel(ColumnInfo[] columnInfos, List<Item> items) {
        this(columnInfos, items, 0);
    }

    public ListTableModel(ColumnInfo[] columnInfos, List<Item> items, int selectedColumn) {
        this.columnInfos = columnInfos;
        this.items = new ArrayList<>(items);
        this.sortedColumnIndex = selectedColumn;
    }

    public ColumnInfo[] getColumnInfos() {
        return columnInfos;
    }

    public boolean isSortable() {
        return sortable;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    public List<Item> getItems() {
        return new ArrayList<>(items);
    }

    public void setItems(List<Item> items) {
        this.items = new ArrayList<>(items);
        fireTableDataChanged();
    }

    public Item getItem(int rowIndex) {
        return items.get(rowIndex);
    }

    public void addRow(Item item) {
        items.add(item);
        fireTableRowsInserted(items.size() - 1, items.size() - 1);
    }

    public void addRows(Collection<? extends Item> rows) {
        if (rows.isEmpty()) return;
        int first = items.size();
        items.addAll(rows);
        fireTableRowsInserted(first, items.size() - 1);
    }

    public void removeRow(int index) {
        items.remove(index);
        fireTableRowsDeleted(index, index);
    }

    @Override
    public int getRowCount() {
        return items.size();
    }

    @Override
    public int getColumnCount() {
        return columnInfos.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnInfos[column].getName();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnInfos[columnIndex].getColumnClass();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnInfos[columnIndex].isCellEditable(getItem(rowIndex));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object getValueAt(int rowIndex, int columnIndex) {
        return columnInfos[columnIndex].valueOf(getItem(rowIndex));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        columnInfos[columnIndex].setValue(getItem(rowIndex), aValue);
        fireTableCellUpdated(rowIndex, columnIndex);
    }
}
