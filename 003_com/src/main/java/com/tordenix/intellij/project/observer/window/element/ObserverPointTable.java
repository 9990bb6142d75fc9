/*
 * Builds a headerless, borderless table of observer points, with a name panel in the first column
 * and an action panel in the second. Each cell in both columns gets the BaseObserverPoint itself
 * as its value. The renderer and editor of each column build a fresh panel from that point on
 * every call. reloadData replaces all rows, while refreshTable only redraws the rows already held.
 */
package com.tordenix.intellij.project.observer.window.element;

import com.tordenix.intellij.project.observer.model.BaseObserverPoint;
import com.tordenix.intellij.window.view.table.CustomTableCellEditor;
import com.tordenix.intellij.window.view.table.CustomTableModel;
import com.intellij.openapi.project.Project;
import com.intellij.ui.table.JBTable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.collections.CollectionUtils;

public class ObserverPointTable {
    private JBTable observerPointTable;
    private CustomTableModel<BaseObserverPoint> observerPointModel;

    public ObserverPointTable(Project project) {
        // Starts with two column titles and an empty, mutable row list that reloadData later fills
        // in place.
        observerPointModel = new CustomTableModel<>(Arrays.asList(
                "观测点名称",
                "操作"), new ArrayList<>());
        observerPointTable = new JBTable(observerPointModel);
        observerPointTable.setTableHeader(null);
        observerPointTable.setShowHorizontalLines(false);
        observerPointTable.setShowVerticalLines(false);
        observerPointTable.setBorder(null);
        observerPointTable.setOpaque(false);

        // Shown whenever the row list is empty, including after reloadData is given a null or
        // empty list.
        observerPointTable.getEmptyText().setText("请在编辑器内右键添加观测点");

        observerPointTable.getColumnModel().getColumn(0).setCellRenderer(new TableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // The cast needs the model to hand back the point itself as the cell value; any
                // other value throws ClassCastException.
                BaseObserverPoint observerPoint = (BaseObserverPoint) value;
                // A new panel is built for each paint, so nothing is cached or shared between
                // rows.
                return new ObserverPointNamePanel(observerPoint).getComponent();
            }
        });
        // An editor is set as well, so that during editing a live panel with working components
        // replaces the painted renderer image, which cannot take mouse input.
        observerPointTable.getColumnModel().getColumn(0).setCellEditor(new CustomTableCellEditor() {
            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                JLabel cellNameLabel = new JLabel();
                BaseObserverPoint observerPoint = (BaseObserverPoint) value;
                return new ObserverPointNamePanel(observerPoint).getComponent();
            }
        });
        observerPointTable.getColumnModel().getColumn(1).setCellRenderer(new TableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                BaseObserverPoint observerPoint = (BaseObserverPoint) value;
                return new ObserverPointTableActionPanel(project, observerPoint).getComponent();
            }
        });
        observerPointTable.getColumnModel().getColumn(1).setCellEditor(new CustomTableCellEditor() {
            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                BaseObserverPoint observerPoint = (BaseObserverPoint) value;
                return new ObserverPointTableActionPanel(project, observerPoint).getComponent();
            }
        });
    }

    public void reloadData(List<BaseObserverPoint> observerPoints) {
        // The list is cleared first, then any open edit is cancelled so its editor panel is not
        // left showing a point that is no longer in the list.
        observerPointModel.getData().clear();
        if (observerPointTable.getCellEditor() != null) {
            observerPointTable.getCellEditor().cancelCellEditing();
        }
        if (CollectionUtils.isNotEmpty(observerPoints)) {
            List<BaseObserverPoint> data = observerPointModel.getData();
            data.addAll(observerPoints);
        }
        // This is needed because the list was changed directly; without it the table keeps showing
        // the old rows.
        observerPointModel.fireTableDataChanged();
        observerPointTable.setBorder(null);
    }

    public JBTable getTable() {
        observerPointTable.setBorder(null);
        return this.observerPointTable;
    }

    /**
     * Redraws from the current list without changing it, for cases where the points changed but
     * the list did not.
     */
    public void refreshTable() {
        observerPointModel.fireTableDataChanged();
    }
}
