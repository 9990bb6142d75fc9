/*
 * Each constant holds a source string, readable through the public field or getSource, e.g.
 * stackOverflow for STACK_OVERFLOW.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

/**
 * 检索的目的平台枚举
 */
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
