/*
 * The kinds of inline edit a suggestion is classified as for rendering.
 */
package com.tordenix.intellij.cosy.editor.render;

public enum InlineEditType {
    /**
     * 插入
     */
    INSERT,

    /**
     * 续写
     */
    CONTINUE_WRITE,

    /**
     * 其他
     */
    OTHERS
}
