/*
 * Table that grows in batches. The caller passes a function that receives the table itself, so it
 * can read getPage and getPageSize to pick its slice. The rows it returns are appended to the
 * model's data list, and a change event then repaints the table.
 */
package com.tordenix.intellij.window.view.table;

import java.awt.Component;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.collections.CollectionUtils;

/**
 * 有分页的table
 */
public class CustomPageTable<T> extends CustomTable<T> {

    /**
     * 每页多少条
     */
    public static int PAGE_SIZE = 10;

    /**
     * Count of batches loaded by nextBatch, starting at 0.
     */
    private int       page;

    private int      pageSize;

    /**
     * 创建一个CustomPageTable，指定列名，数值，每页条数和每列的结果处理函数
     *
     * @param columnName 列名
     * @param data       数据
     * @param pageSize   每页条数
     * @param factories  可变参数，结果处理函数
     */
    public CustomPageTable(List<String> columnName, List<T> data, int pageSize, Function<T, Component>... factories) {
        super(columnName, data, factories);
        this.pageSize = pageSize;
        setRowHeight(30);
        setRowMargin(1);
        setFillsViewportHeight(true);
    }

    public void nextBatch(Function<CustomPageTable<T>, List<T>> nextBatch) {
        CustomTableModel<T> customTableModel = getCustomTableModel();
        List<T> data = customTableModel.getData();
        // The callback runs before page is incremented, so on the first call it sees page 0 and,
        // with pageSize 10, can fetch rows 0 to 9; afterwards page is 1.
        List<T> nextData = nextBatch.apply(this);
        data.addAll(nextData);
        customTableModel.fireTableDataChanged();
        page++;
    }

    /**
     * 去重新获取数据，清空已加载的和重新请求第一页
     *
     * @param doSomething 获取新数据的函数
     */
    public void reloadTableData(Function<CustomPageTable<T>, List<T>> doSomething) {
        CustomTableModel<T> customTableModel = getCustomTableModel();
        customTableModel.getData().clear();
        // Stop any open editor, because its component was built from a row that the clear just
        // removed.
        if (cellEditor != null) {
            cellEditor.cancelCellEditing();
        }
        List<T> newData = doSomething.apply(this);
        // A null or empty result still fires the change event, so the old rows vanish from view.
        if (CollectionUtils.isNotEmpty(newData)) {
            List<T> data = customTableModel.getData();
            data.addAll(newData);
        }
        customTableModel.fireTableDataChanged();
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }
}
