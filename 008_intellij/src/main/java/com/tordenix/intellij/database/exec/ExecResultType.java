/*
 * Names the three shapes an ExecResult can take, one per constructor.
 */
package com.tordenix.intellij.database.exec;

public enum ExecResultType {
    RESULT_SET,
    ROW_COUNT,
    ERROR,
    ;
}
