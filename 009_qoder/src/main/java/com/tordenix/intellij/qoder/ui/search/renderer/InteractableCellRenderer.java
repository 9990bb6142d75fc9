/*
 * Serves as both renderer and editor for table cells whose content is a CosyJBTableCell built by a
 * supplied factory, which receives false when rendering and true when editing. Rendering builds a
 * fresh cell on every call and queues the column width and row height adjustments on the event
 * thread. Editing stores the value so getCellEditorValue returns it unchanged, and every event is
 * allowed to start editing.
 */
package com.tordenix.intellij.qoder.ui.search.renderer;

import com.tordenix.intellij.qoder.ui.search.CosyJBTableCell;

import java.awt.Component;
import java.util.EventObject;
import java.util.function.BiFunction;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class InteractableCellRenderer<TItem, TCell extends CosyJBTableCell> extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {
    private final BiFunction<TItem, Boolean, TCell> cellCreator;
    /**
     * Only 0 and 1 are kept; any other value becomes 1.
     */
    private final int orientation;
    private TItem item;
    /**
     * Rows whose cell prefers more than 300 px keep their current height.
     */
    private final int maxCellHeight = 300;

    public InteractableCellRenderer(BiFunction<TItem, Boolean, TCell> creator, int orientation) {
        this.cellCreator = creator;
        if (orientation == 0 || orientation == 1) {
            this.orientation = orientation;
        } else {
            this.orientation = 1;
        }
    }

    /**
     * Resizing is deferred with invokeLater rather than done while painting. A column's preferred
     * width is set only if it is already wider than zero, and each rendered row gets its own
     * height.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        TCell cell = this.cellCreator.apply((TItem) value, false);
        SwingUtilities.invokeLater(() -> {
            TableColumnModel tableColumnModel = table.getColumnModel();
            int tableCount = table.getColumnCount();
            if (tableCount > 0) {
                TableColumn tableColumn = (TableColumn) tableColumnModel.getColumn(column);
                if (tableColumn.getWidth() > 0) {
                    ((TableColumn) tableColumn).setPreferredWidth(cell.getPreferredWidth());
                }
            }

            int rowCount = table.getRowCount();
            if (rowCount > 0) {
                int preHeight = cell.getPreferredHeight();
                if (preHeight <= maxCellHeight) {
                    table.setRowHeight(row, cell.getPreferredHeight());
                }
            }
        });
        return cell.getComponent();
    }

    /**
     * The stored item is what editing returns, since the editor never replaces the value.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.item = (TItem) value;
        return this.cellCreator.apply(this.item, true).getComponent();
    }

    public Object getCellEditorValue() {
        return this.item;
    }

    public boolean isCellEditable(EventObject paramEventObject) {
        return true;
    }
}
