/*
 * Holds rows of cell text, collected in order by Table.Builder, and renders them either as a
 * markdown table or as CSV. In markdown the first row is the header and is followed by a separator
 * row; in CSV every row, the header included, is written the same way. A null cell renders as
 * empty text in both forms.
 */
package com.qoder.md.generator.table;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A table whose first row is the header; written as a markdown table by toString, or as CSV.
 */
public class Table {
    private final List<TableRow> rows;

    private Table(List<TableRow> rows) {
        this.rows = rows;
    }

    public List<TableRow> getRows() {
        return rows;
    }

    /** Cells holding a comma, a quote or a line break are quoted, with quotes doubled. */
    public String toCsv() {
        // Rows are joined by a break with none after the last row, unlike the markdown form, where
        // each row ends with one.
        return rows.stream()
                .map(row -> row.getCells().stream().map(Table::csvCell).collect(Collectors.joining(",")))
                .collect(Collectors.joining("\n"));
    }

    private static String csvCell(String cell) {
        String value = cell == null ? "" : cell;
        // For example, the cell say "hi" becomes "say ""hi""" wrapped in quotes, while a plain
        // cell is written unchanged.
        if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    private static String markdownCell(String cell) {
        // A pipe is escaped so it cannot split the cell into extra columns, and breaks become
        // spaces because a markdown table row must stay on one line.
        return cell == null ? "" : cell.replace("|", "\\|").replace("\n", " ");
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.size(); i++) {
            List<String> cells = rows.get(i).getCells();
            text.append("| ").append(cells.stream().map(Table::markdownCell).collect(Collectors.joining(" | "))).append(" |\n");
            if (i == 0) {
                // The separator gets one column per header cell; later rows with more or fewer
                // cells are not padded to match.
                text.append("|").append(cells.stream().map(c -> " --- |").collect(Collectors.joining())).append("\n");
            }
        }
        return text.toString();
    }

    public static class Builder {
        private final List<TableRow> rows = new ArrayList<>();

        public Builder addRow(List<String> cells) {
            rows.add(new TableRow(cells));
            return this;
        }

        public Builder addRow(TableRow row) {
            rows.add(row);
            return this;
        }

        public Table build() {
            // The table keeps the builder's own list, so rows added to the builder after build
            // also show up in the table.
            return new Table(rows);
        }
    }
}
