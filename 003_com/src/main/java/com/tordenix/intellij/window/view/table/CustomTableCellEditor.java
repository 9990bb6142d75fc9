package com.tordenix.intellij.window.view.table;

import javax.swing.AbstractCellEditor;
import javax.swing.table.TableCellEditor;

/**
 * The base of the cell editors that show live components (buttons, links) in a table cell; the
 * editor holds no value of its own.
 */
public abstract class CustomTableCellEditor extends AbstractCellEditor implements TableCellEditor {
    @Override
    public Object getCellEditorValue() {
        return null;
    }
}
