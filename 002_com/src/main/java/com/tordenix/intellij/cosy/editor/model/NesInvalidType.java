/*
 * Lists the reasons a next-edit suggestion can be judged invalid, each with a string code exposed
 * by the generated getType. Most codes equal the constant name, but the two trim entries use
 * lower-case codes.
 */
package com.tordenix.intellij.cosy.editor.model;

import lombok.Getter;

@Getter
public enum NesInvalidType {
    OUTPUT_REPEATED_WITH_PREVIOUS_OUTPUT("OUTPUT_REPEATED_WITH_PREVIOUS_OUTPUT"),
    REVERTING_USER_CHANGE("REVERTING_USER_CHANGE"),
    SINGLE_LINE_REPEATED_WITH_NEARBY_LINE("SINGLE_LINE_REPEATED_WITH_NEARBY_LINE"),
    SUGGESTING_RECENTLY_REJECTED_EDIT("SUGGESTING_RECENTLY_REJECTED_EDIT"),
    TRIM_EDIT_DUPLICATE_LINES("trim_edit_duplicate_lines"),
    TRIM_EDIT_ONLY_LINEBREAK("trim_edit_only_linebreak"),
    MISSING_BRACKET("MISSING_BRACKET");

    private final String type;

    NesInvalidType(String type) {
        this.type = type;
    }

}
