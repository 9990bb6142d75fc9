package com.tordenix.intellij.window.view.table;

import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell of a custom table as the component its column's factory builds for the row.
 */
public abstract class CustomTableCellRenderer implements TableCellRenderer {
}
