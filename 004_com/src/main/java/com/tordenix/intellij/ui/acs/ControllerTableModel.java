/*
 * Adapts the inherited models list of Controller objects to a Swing table with three columns and a
 * constant five rows, mapping each column index to one getter in getValueAt.
 */
package com.tordenix.intellij.ui.acs;

import com.tordenix.commons.cloudnative.model.Controller;
import com.tordenix.intellij.ui.component.BaseTableModel;

import java.util.Arrays;
import java.util.List;

public class ControllerTableModel extends BaseTableModel<Controller> {
    /**
     * Order must match the column indexes tested in getValueAt: 0 name, 1 tag, 2 pods quantity.
     */
    private static final List<String> COLUMN_NAMES = Arrays.asList("Name", "Tag", "PodsQuantity");

    @Override
    public int getRowCount() {
        // to make the table's height not change when models changes
        return 5;
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return COLUMN_NAMES.get(columnIndex);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Rows past the loaded list are padding; with two controllers, rows 2 to 4 yield null for
        // every column.
        if (rowIndex >= models.size()) {
            return null;
        }
        Controller model = models.get(rowIndex);
        if (columnIndex == 0) {
            return model.getName();
        } else if (columnIndex == 1) {
            return model.getTag();
        } else if (columnIndex == 2) {
            return model.getPodsQuantity();
        } else {
            return null;
        }
    }
}
