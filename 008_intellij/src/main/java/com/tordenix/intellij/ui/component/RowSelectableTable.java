package com.tordenix.intellij.ui.component;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * A table whose rows are picked whole, one at a time unless multiple selection is turned on.
 */
public class RowSelectableTable extends JTable {

    public RowSelectableTable(TableModel model) {
        super(model);
        setRowSelectionAllowed(true);
        setColumnSelectionAllowed(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    public void setMultiSelectEnabled() {
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }
}
