/*
 * Builds a headerless, borderless, transparent two-column table of machines. Column 0 shows a
 * machine's IP and column 1 holds its terminal and disconnect actions. The renderers and editors
 * of both columns cast the cell value to MachineWithProcess, so the model must return the whole
 * row object for each column. Each paint or edit call builds a new component for its row.
 * reloadData replaces the rows in the model's own list and fires one change event, and getTable
 * clears the border again before returning the table.
 */
package com.tordenix.intellij.project.observer.window.element;

import com.tordenix.intellij.model.MachineWithProcess;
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

public class MachineTable {

    private JBTable machineTable;

    /**
     * Two columns, each backed by the same list of MachineWithProcess rows. reloadData clears and
     * refills this list in place and never replaces it.
     */
    private CustomTableModel<MachineWithProcess> machineModel = new CustomTableModel<>(Arrays.asList("IP", "操作"),
            new ArrayList<>());

    public MachineTable(Project project) {

        machineTable = new JBTable(machineModel);
        // 设置隐藏表头
        machineTable.setTableHeader(null);
        // 设置单元格之间的水平分割线不显示
        machineTable.setShowHorizontalLines(false);
        // 设置单元格之间的垂直分割线不显示
        machineTable.setShowVerticalLines(false);
        // 取消 JBtable 的边框
        machineTable.setBorder(null);
        // 设置JBTable的背景透明
        machineTable.setOpaque(false);

        // 名称渲染
        machineTable.getColumnModel().getColumn(0).setCellRenderer(new TableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                           boolean hasFocus, int row, int column) {
                MachineWithProcess machineWithProcess = (MachineWithProcess)value;
                // Rendered name cells use a MachineTableNamePanel, while the editor below uses a
                // plain JLabel. An edited name cell therefore looks different from a rendered one.
                MachineTableNamePanel machineTableNamePanel = new MachineTableNamePanel(machineWithProcess.getIpString());
                return machineTableNamePanel.getComponent();
            }
        });
        machineTable.getColumnModel().getColumn(0).setCellEditor(new CustomTableCellEditor() {
            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                                                         int column) {
                // A plain label with the IP text, built fresh on each edit.
                JLabel ipLabel = new JLabel();
                MachineWithProcess machineWithProcess = (MachineWithProcess)value;
                ipLabel.setText(machineWithProcess.getIpString());
                return ipLabel;
            }
        });

        // 操作 终端-断开方案
        machineTable.getColumnModel().getColumn(1).setCellRenderer(new TableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                           boolean hasFocus, int row, int column) {
                // A new action panel, with its own mouse listeners, is built on every paint of
                // this column.
                MachineWithProcess machineWithProcess = (MachineWithProcess)value;
                MachineTableActionPanel machineTableRecordPanel = new MachineTableActionPanel(project, machineWithProcess);
                return machineTableRecordPanel.getComponent();
            }
        });

        // In Swing a renderer's component only paints, while an editor's component is placed in
        // the table and can receive mouse events. The editor therefore builds a live
        // MachineTableActionPanel, whose labels handle the clicks.
        machineTable.getColumnModel().getColumn(1).setCellEditor(new CustomTableCellEditor() {
            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                                                         int column) {
                MachineWithProcess machineWithProcess = (MachineWithProcess)value;
                MachineTableActionPanel machineTableRecordPanel = new MachineTableActionPanel(project, machineWithProcess);
                return machineTableRecordPanel.getComponent();
            }
        });

    }

    public void reloadData(List<MachineWithProcess> machineWithProcessList) {
        machineModel.getData().clear();
        // An edit in progress is cancelled after the clear, so the action panel of a removed
        // machine is dropped instead of staying on screen.
        if (machineTable.getCellEditor() != null) {
            machineTable.getCellEditor().cancelCellEditing();
        }
        // A null or empty list leaves the table with no rows.
        if (CollectionUtils.isNotEmpty(machineWithProcessList)) {
            List<MachineWithProcess> data = machineModel.getData();
            data.addAll(machineWithProcessList);
        }
        // A single full-data-changed event covers both the clear and the refill.
        machineModel.fireTableDataChanged();
        // 再次取消 JBtable 的边框
        machineTable.setBorder(null);
    }

    public JBTable getTable() {
        // 在get时去掉边框
        machineTable.setBorder(null);
        return machineTable;
    }
}
