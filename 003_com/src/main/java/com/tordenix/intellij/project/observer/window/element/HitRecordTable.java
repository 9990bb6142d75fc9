/*
 * Builds a headerless, borderless, transparent one-column table that lists the hit records of one
 * observer point. The constructor configures the table and puts a renderer and an editor on column
 * 0. Both cast the cell value to BreakpointHitDTO and build a fresh RecordTableMessagePanel for
 * the point and that hit, so a cell looks the same whether it is painted or being edited.
 * reloadData swaps the rows in the model's own list and fires one change event.
 */
package com.tordenix.intellij.project.observer.window.element;

import com.tordenix.intellij.project.observer.model.BaseObserverPoint;
import com.tordenix.intellij.window.view.table.CustomTableCellEditor;
import com.tordenix.intellij.window.view.table.CustomTableModel;
import com.aliyun.ide.web.contract.dto.BreakpointHitDTO;
import com.intellij.openapi.project.Project;
import com.intellij.ui.table.JBTable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.collections.CollectionUtils;

public class HitRecordTable {

    private JBTable hitRecordTable;

    /**
     * The model's backing list is cleared and refilled in place by reloadData. It is never
     * replaced, so the table stays bound to this same list.
     */
    private CustomTableModel<BreakpointHitDTO> hitRecordModel = new CustomTableModel<>(Arrays.asList("记录"),
            new ArrayList<>());

    public HitRecordTable(Project project, BaseObserverPoint observerPoint) {

        hitRecordTable = new JBTable(hitRecordModel);
        // 设置隐藏表头
        hitRecordTable.setTableHeader(null);
        // 设置单元格之间的水平分割线不显示
        hitRecordTable.setShowHorizontalLines(false);
        // 设置单元格之间的垂直分割线不显示
        hitRecordTable.setShowVerticalLines(false);
        // 取消 JBtable 的边框
        hitRecordTable.setBorder(null);
        // 设置JBTable的背景透明
        hitRecordTable.setOpaque(false);
        hitRecordTable.getEmptyText().setText("暂无触发的观测记录");

        // 观测记录渲染
        hitRecordTable.getColumnModel().getColumn(0).setCellRenderer(new TableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                           boolean hasFocus, int row, int column) {
                // A new panel is built on every paint call. The cast requires the model to return
                // the BreakpointHitDTO itself as the column-0 value.
                BreakpointHitDTO hitDTO = (BreakpointHitDTO)value;
                RecordTableMessagePanel recordTableMessagePanel = new RecordTableMessagePanel(observerPoint, hitDTO);
                return recordTableMessagePanel.getComponent();
            }
        });
        // The editor builds the same panel as the renderer, so a cell keeps its look while it is
        // being edited.
        hitRecordTable.getColumnModel().getColumn(0).setCellEditor(new CustomTableCellEditor() {
            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                                                         int column) {
                BreakpointHitDTO hitDTO = (BreakpointHitDTO)value;
                RecordTableMessagePanel recordTableMessagePanel = new RecordTableMessagePanel(observerPoint, hitDTO);
                return recordTableMessagePanel.getComponent();
            }
        });
    }

    public void reloadData(List<BreakpointHitDTO> breakpointHitDTOS) {
        hitRecordModel.getData().clear();
        // An edit in progress is cancelled once the rows are gone, so the editor does not keep
        // pointing at a row that no longer exists.
        if (hitRecordTable.getCellEditor() != null) {
            hitRecordTable.getCellEditor().cancelCellEditing();
        }
        // A null or empty list leaves the table with no rows, so it shows the empty-text message
        // set in the constructor.
        if (CollectionUtils.isNotEmpty(breakpointHitDTOS)) {
            List<BreakpointHitDTO> data = hitRecordModel.getData();
            data.addAll(breakpointHitDTOS);

        }
        // A single full-data-changed event covers both the clear and the refill.
        hitRecordModel.fireTableDataChanged();
        // 再次取消 JBtable 的边框
        hitRecordTable.setBorder(null);
    }

    public JBTable getTable() {
        // 在get时去掉边框
        hitRecordTable.setBorder(null);
        return hitRecordTable;
    }
}
