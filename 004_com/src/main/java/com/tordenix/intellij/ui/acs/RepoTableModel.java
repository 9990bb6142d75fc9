/*
 * Presents the inherited models list of AcrRepository entries as a four-column Swing table fixed
 * at five rows, where getValueAt maps columns 0 to 3 onto name, namespace, status and type.
 */
package com.tordenix.intellij.ui.acs;

import com.tordenix.commons.cloudnative.model.AcrRepository;
import com.tordenix.intellij.ui.component.BaseTableModel;

import java.util.Arrays;
import java.util.List;

public class RepoTableModel extends BaseTableModel<AcrRepository> {
    /**
     * A name's position here is the column index getValueAt branches on, so reordering names means
     * reordering those branches too.
     */
    private static final List<String> COLUMN_NAMES = Arrays.asList("Name", "Namespace", "Status", "Type");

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
        // Three repositories fill rows 0 to 2, and rows 3 and 4 return null in every column.
        if (rowIndex >= models.size()) {
            return null;
        }
        AcrRepository model = models.get(rowIndex);
        if (columnIndex == 0) {
            return model.getRepoName();
        } else if (columnIndex == 1) {
            return model.getRepoNamespace();
        } else if (columnIndex == 2) {
            return model.getRepoStatus();
        } else if (columnIndex == 3) {
            return model.getRepoType();
        } else {
            return null;
        }
    }
}
