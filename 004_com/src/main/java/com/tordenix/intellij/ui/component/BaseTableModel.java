package com.tordenix.intellij.ui.component;

import javax.swing.table.AbstractTableModel;
import java.util.ArrayList;
import java.util.List;

/**
 * A table model over a list of rows; subclasses name the columns and read the cells.
 */
public abstract class BaseTableModel<T> extends AbstractTableModel {
    protected List<T> models = new ArrayList<>();

    public List<T> getModels() {
        return models;
    }

    /**
     * Replaces the rows; the caller fires the table change when it is done.
     */
    public void setModels(List<T> models) {
        this.models = models == null ? new ArrayList<>() : models;
    }
}
