/*
 * Adapts a list of key-value entries into a two-column Swing table, one row per list element, with
 * the key in column 0 and the value in column 1. The list is kept as given rather than copied, so
 * rows reflect its current contents.
 */
package com.tordenix.intellij.runner.edas.serviceExam;

import com.tordenix.intellij.model.edas.servicetest.EdasServiceTestKeyValueModel;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * key-value 输入信息渲染
 */
public class KeyValueTableModel extends AbstractTableModel {

    private List<EdasServiceTestKeyValueModel> models;

    public KeyValueTableModel(List<EdasServiceTestKeyValueModel> models) {
        this.models = models;
    }

    @Override
    public int getRowCount() {
        return this.models.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return "名称";
            case 1:
                return "值";
            default:
                return "";
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Rows past the end yield an empty string instead of throwing, e.g. row 3 of a two-entry
        // list.
        if (rowIndex >= models.size()) {
            return "";
        }
        EdasServiceTestKeyValueModel model = models.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return model.getKey();
            case 1:
                return model.getValue();
            default:
                return "";
        }
    }
}
