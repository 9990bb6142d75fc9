/*
 * Search result sources; each constant's string, returned by getSource, keeps its own casing, for
 * example stackOverflow.
 */
package com.tordenix.intellij.cosy.ui.search.enums;

public enum SourceEnum {
    CSDN("CSDN"),
    STACK_OVERFLOW("stackOverflow"),
    ALIYUN("aliyun");

    public String source;

    SourceEnum(String source) {
        this.source = source;
    }

    public final String getSource() {
        return source;
    }
}
