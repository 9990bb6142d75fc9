// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.table;

import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import java.awt.Graphics;

/** A table that shows its empty text while it has no rows. */
public class JBTable extends JTable implements ComponentWithEmptyText {
    private final StatusText emptyText = new StatusText(this) {
        @Override
        protected boolean isStatusVisible() {
            return getRowCount() == 0;
        }
    };

    public JBTable() {
        this(new DefaultTableModel());
    }

    public JBTable(TableModel model) {
        super(model);
    }

    @Override
    public StatusText getEmptyText() {
        return emptyText;
    }

    public void setStriped(boolean striped) {
    }

    public void setExpandableItemsEnabled(boolean enabled) {
    }

    public void setMaxItemsForSizeCalculation(int count) {
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        emptyText.paint(this, g);
    }
}
