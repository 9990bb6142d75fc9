/*
 * List operations, each keyed by a lowercase text string.
 */
package com.tordenix.intellij.cosy.ui.search.enums;

public enum OperationEnum {
    ADD("add"),
    EDIT("edit"),
    CLEAR_ALL("clear_all"),
    CLEAR_AND_ADD("clear_and_add"),
    DELETE("delete"),
    FILTER("filter"),;

    public final String text;

    OperationEnum(String text) {
        this.text = text;
    }

    /**
     * Overridden so that string concatenation prints the text, for example clear_and_add; valueOf
     * still needs the constant name CLEAR_AND_ADD.
     */
    @Override
    public final String toString() {
        return text;
    }

}
