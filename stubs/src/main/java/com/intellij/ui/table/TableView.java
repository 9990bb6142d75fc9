// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.table;

import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import java.util.List;

/** A table of a ListTableModel: columns sized and rendered by their column infos, rows sorted by their comparators. */
public class TableView<Item> extends JBTable {
    public TableView() {
        this(new ListTableModel<>(new ColumnInfo[0]));
    }

    public TableView(ListTableModel<Item> model) {
        super(model);
        setModelAndUpdateColumns(model);
    }

    @SuppressWarnings("unchecked")
    public ListTableModel<Item> getListTableModel() {
        return (ListTableModel<Item>) getModel();
    }

    public void setModelAndUpdateColumns(ListTableModel<Item> model) {
        setModel(model);
        setAutoCreateRowSorter(model.isSortable());
        updateColumnSizes();
    }

    /** Gives each column its fixed width, or the width of its widest value. */
    public void updateColumnSizes() {
        ColumnInfo[] infos = getListTableModel().getColumnInfos();
        for (int i = 0; i < infos.length && i < getColumnModel().getColumnCount(); i++) {
            TableColumn column = getColumnModel().getColumn(i);
            int width = infos[i].getWidth(this);
            if (width > 0) {
                column.setMinWidth(width);
                column.setMaxWidth(width);
                column.setPreferredWidth(width);
            } else if (infos[i].getMaxStringValue() != null) {
                column.setPreferredWidth(getFontMetrics(getFont()).stringWidth(infos[i].getMaxStringValue()) + infos[i].getAdditionalWidth() + 10);
            }
        }
    }

    private Item rowItem(int row) {
        return getListTableModel().getItem(convertRowIndexToModel(row));
    }

    @Override
    @SuppressWarnings("unchecked")
    public TableCellRenderer getCellRenderer(int row, int column) {
        ColumnInfo<Item, ?> info = getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)];
        TableCellRenderer renderer = info.getRenderer(rowItem(row));
        return renderer != null ? renderer : super.getCellRenderer(row, column);
    }

    @Override
    @SuppressWarnings("unchecked")
    public TableCellEditor getCellEditor(int row, int column) {
        ColumnInfo<Item, ?> info = getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)];
        TableCellEditor editor = info.getEditor(rowItem(row));
        return editor != null ? editor : super.getCellEditor(row, column);
    }

    public Item getSelectedObject() {
        int row = getSelectedRow();
        return row < 0 || row >= getRowCount() ? null : rowItem(row);
    }

    public List<Item> getItems() {
        return getListTableModel().getItems();
    }
}
