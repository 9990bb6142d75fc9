package com.tordenix.intellij.ui.acs;

import com.tordenix.commons.cloudnative.model.Container;
import com.tordenix.intellij.ui.component.BaseTableModel;

import java.util.Arrays;
import java.util.List;

/**
 * The containers of the selected controller, by name and image; the chosen ones get the new image.
 */
public class ContainerTableModel extends BaseTableModel<Container> {
    private static final List<String> COLUMN_NAMES = Arrays.asList("Name", "Image");

    @Override
    public int getRowCount() {
        return models.size();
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
        return columnIndex == 0 ? models.get(rowIndex).getName() : models.get(rowIndex).getImage();
    }
}
