/*
 * Generic JBTable whose cells are Swing components. A CustomTableModel holds the column names and
 * rows. Each column has a factory function that turns a row object into the component shown for
 * that cell, and the same factory is used to edit it.
 */
package com.tordenix.intellij.window.view.table;

import com.intellij.ui.JBColor;
import com.intellij.ui.table.JBTable;
import com.intellij.util.ui.JBUI;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * 自定义table,提供数据和数据处理器,可以通过数据行和列来获取结果
 *
 */
public class CustomTable<T> extends JBTable {

    private List<Function<T, Component>> cellFactories;

    private CustomTableModel<T> customTableModel;

    /**
     * 创建一个CustomTable，指定列名，数值和每列的结果处理函数
     *
     * @param columnName 列名
     * @param data       数据
     * @param factories  可变参数，结果处理函数
     */
    public CustomTable(List<String> columnName, List<T> data, Function<T, Component>... factories) {
        // Factory i serves column i; a count mismatch only prints a message and construction
        // continues.
        cellFactories = Arrays.asList(factories);
        if(columnName.size() != factories.length)
            System.out.println("----------------表格列与传入的列操作不匹配，请检查代码------------------");

        // 将列名和对应的值，放在Model中，接下来根据列的序号，来获取每行的对象
        customTableModel = new CustomTableModel<>(columnName, data);
        setModel(customTableModel);

        // 构造列统一显示的部分
        int columnCount = getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            TableColumn column = getColumnModel().getColumn(i);
            column.setCellRenderer(new CustomTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    // The row index picks an element of the list passed to this constructor and
                    // the column index picks the factory, so each render call builds a new
                    // component.
                    return cellFactories.get(column).apply(data.get(row));
                }
            });
            column.setCellEditor(new CustomTableCellEditor() {
                @Override
                public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                    // Editing calls the same factory, so an edited cell shows the same kind of
                    // component as a rendered one.
                    return cellFactories.get(column).apply(data.get(row));
                }
            });
        }

        // 构造列名样式
        DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer();
        cellRenderer.setBorder(JBUI.Borders.customLine(JBColor.BLACK));
        cellRenderer.setHorizontalTextPosition(SwingConstants.LEFT);
        // Header cells get a black line border.
        this.tableHeader.setDefaultRenderer(cellRenderer);

        setFocusable(false);
        // With focus and row selection off, clicking a row does not highlight it.
        setRowSelectionAllowed(false);
    }

    public CustomTableModel<T> getCustomTableModel() {
        return customTableModel;
    }
}
