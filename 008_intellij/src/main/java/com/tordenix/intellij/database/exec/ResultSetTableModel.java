/*
 * Copies a JDBC result set into memory once, in the constructor, so the Swing table reads its
 * cells from plain lists and never touches the result set again.
 */
package com.tordenix.intellij.database.exec;

import javax.swing.table.AbstractTableModel;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a query's result, read once from the start of the (scrollable) result set, with the
 * column labels as headers.
 */
public class ResultSetTableModel extends AbstractTableModel {
    /**
     * Column labels, which carry any AS alias, in result order.
     */
    private final List<String> columns = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public ResultSetTableModel(ResultSet resultSet) throws SQLException {
        ResultSetMetaData metaData = resultSet.getMetaData();
        int count = metaData.getColumnCount();
        for (int i = 1; i <= count; i++) {
            columns.add(metaData.getColumnLabel(i));
        }
        // Rewinds first so rows the caller already read are included; JDBC throws here for a
        // forward-only result set.
        resultSet.beforeFirst();
        while (resultSet.next()) {
            Object[] row = new Object[count];
            // JDBC columns count from 1 and the array from 0, so column 1 goes to row[0].
            for (int i = 1; i <= count; i++) {
                row[i - 1] = resultSet.getObject(i);
            }
            rows.add(row);
        }
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public String getColumnName(int column) {
        return columns.get(column);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return rows.get(rowIndex)[columnIndex];
    }
}
