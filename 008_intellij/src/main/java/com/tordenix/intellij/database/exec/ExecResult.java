/*
 * Holds the outcome of one statement as a row count, an error message or a result set, with type
 * telling which field is filled.
 */
package com.tordenix.intellij.database.exec;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ExecResult {
    public final ExecResultType type;
    public final String error;
    public final int rowCount;
    public final ResultSet resultSet;

    public ExecResult(int rowCount) {
        this.rowCount = rowCount;
        this.type = ExecResultType.ROW_COUNT;
        this.error = null;
        this.resultSet = null;
    }

    public ExecResult(String message) {
        this.error = message;
        this.type = ExecResultType.ERROR;
        this.rowCount = 0;
        this.resultSet = null;
    }

    public ExecResult(ResultSet resultSet) throws SQLException {
        this.resultSet = resultSet;
        this.error = null;
        this.type = ExecResultType.RESULT_SET;

        int rowCount = 0;
        // Counting rewinds the set before and after walking every row, so readers start at the
        // first row; the set must be scrollable, since JDBC throws SQLException from beforeFirst
        // on forward-only sets.
        resultSet.beforeFirst();
        while (resultSet.next()) {
            ++rowCount;
        }
        this.rowCount = rowCount;
        resultSet.beforeFirst();
    }
}
