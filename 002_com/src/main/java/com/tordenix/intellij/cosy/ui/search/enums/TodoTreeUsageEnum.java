/*
 * Plain two-constant enum with no fields or lookup method.
 */
package com.tordenix.intellij.cosy.ui.search.enums;

public enum TodoTreeUsageEnum {

    VIEW_PANEL,
    ADD_TASK_TOOL;
}
