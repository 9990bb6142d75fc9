package com.qoder.md.generator.table;

import java.util.List;

/**
 * One row of a table, as the text of its cells.
 */
public class TableRow {
    private final List<String> cells;

    public TableRow(List<String> cells) {
        this.cells = cells;
    }

    public List<String> getCells() {
        return cells;
    }
}
