/*
 * Shows a list of objects in a Swing table whose cells are real components, one per row per
 * provider, built ahead of time and kept in a grid parallel to the data. The renderer and the
 * editor both hand out the component from that grid, so an editable cell puts the live component
 * under the mouse. A select tester decides which rows may be selected and edited. updateSelection
 * pushes each row's state into the cells that implement Selectable.
 */
package com.tordenix.intellij.ui.component;

import com.tordenix.intellij.ui.component.selectable.Selectable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import com.intellij.ui.table.JBTable;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A table of model objects whose cells are components made by one provider a column (labels,
 * check boxes, button panels); the cells stay live, so their buttons and boxes work. Rows the
 * select tester refuses cannot be selected and are shown so.
 */
public class CustomCellTable<T> extends JBTable {
    private final List<String> columns;
    private final List<Function<T, JComponent>> providers;
    private List<T> data;
    /**
     * Indexed like data by row, and by provider order within a row; rebuilt only by rebuildCells.
     */
    private List<List<JComponent>> cells = new ArrayList<>();
    private Predicate<T> selectTester = t -> true;

    @SafeVarargs
    public CustomCellTable(List<T> data, List<String> columns, Function<T, JComponent>... providers) {
        this.data = new ArrayList<>(data);
        this.columns = columns;
        this.providers = Arrays.asList(providers);
        setModel(new Model());
        setRowHeight(28);
        setDefaultRenderer(Object.class, new CellRenderer());
        setDefaultEditor(Object.class, new CellEditor());
        getSelectionModel().addListSelectionListener(e -> updateSelection());
        rebuildCells();
    }

    public List<T> getData() {
        return data;
    }

    /**
     * Only replaces the data; dataUpdated has to follow to rebuild the cells and refresh the
     * table.
     */
    public void setData(List<T> data) {
        this.data = new ArrayList<>(data);
    }

    /** Makes the cells anew from the data and repaints. */
    public void dataUpdated() {
        if (isEditing()) {
            // Ends any edit first, since the component being edited belongs to the old grid.
            getCellEditor().cancelCellEditing();
        }
        rebuildCells();
        ((AbstractTableModel) getModel()).fireTableDataChanged();
        updateSelection();
    }

    public void setSelectTester(Predicate<T> selectTester) {
        this.selectTester = selectTester;
        updateSelection();
    }

    public void setLastColumnWidth(int width) {
        TableColumn last = getColumnModel().getColumn(getColumnCount() - 1);
        last.setPreferredWidth(width);
        // Equal preferred, minimum and maximum widths keep the last column from being resized.
        last.setMinWidth(width);
        last.setMaxWidth(width);
    }

    @Override
    public void changeSelection(int row, int column, boolean toggle, boolean extend) {
        // A refused row keeps the old selection; indexes outside the data go to the default
        // handling.
        if (row >= 0 && row < data.size() && !selectTester.test(data.get(row))) {
            return;
        }
        super.changeSelection(row, column, toggle, extend);
    }

    private void rebuildCells() {
        cells = new ArrayList<>();
        for (T t : data) {
            List<JComponent> row = new ArrayList<>();
            for (Function<T, JComponent> provider : providers) {
                row.add(provider.apply(t));
            }
            cells.add(row);
        }
    }

    /**
     * Each Selectable cell is marked unselectable, selected or unselected, in that order of
     * priority.
     */
    private void updateSelection() {
        ListSelectionModel selection = getSelectionModel();
        for (int r = 0; r < cells.size(); r++) {
            boolean selectable = selectTester.test(data.get(r));
            for (JComponent cell : cells.get(r)) {
                if (cell instanceof Selectable) {
                    Selectable s = (Selectable) cell;
                    if (!selectable) {
                        s.setUnSelectable();
                    } else if (selection.isSelectedIndex(r)) {
                        s.setSelected();
                    } else {
                        s.setUnSelected();
                    }
                }
            }
        }
        repaint();
    }

    private JComponent cell(int row, int column) {
        // Null for a row or column outside the grid, e.g. when there are more columns than
        // providers.
        return row < cells.size() && column < cells.get(row).size() ? cells.get(row).get(column) : null;
    }

    private class Model extends AbstractTableModel {
        @Override
        public int getRowCount() {
            return data.size();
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
        public Object getValueAt(int row, int column) {
            // Every cell's value is its row object; the renderer ignores it and uses the grid.
            return data.get(row);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Editing is what lets clicks reach the live component, so refused rows stay inert.
            return selectTester.test(data.get(row));
        }
    }

    private class CellRenderer implements TableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus,
                                                       int row, int column) {
            return cell(row, column);
        }
    }

    private class CellEditor extends AbstractCellEditor implements TableCellEditor {
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
            return cell(row, column);
        }

        @Override
        public Object getCellEditorValue() {
            // No value is written back: AbstractTableModel's setValueAt does nothing, and changes
            // live in the components themselves.
            return null;
        }
    }
}
