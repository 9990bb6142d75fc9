package com.tordenix.intellij.ui.component;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import java.awt.Dimension;

/**
 * A scroll pane around a table that is as high as the given number of rows and the header.
 */
public class AutoHeightScrollPane extends JScrollPane {
    private final JTable table;
    private final int rows;

    public AutoHeightScrollPane(JTable table, int rows) {
        super(table);
        this.table = table;
        this.rows = rows;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        int header = table.getTableHeader() == null ? 0 : table.getTableHeader().getPreferredSize().height;
        return new Dimension(size.width, rows * table.getRowHeight() + header + getInsets().top + getInsets().bottom);
    }
}
