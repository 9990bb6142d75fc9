/*
 * Holds three named integers in the public num field, read directly.
 */
package com.tordenix.intellij.qoder.search.enums;

public enum CodeCompletionCandidateEnum {
    MIN(1),
    MAX(5),
    DEFAULT(3);
    public int num;

    private CodeCompletionCandidateEnum(int num) {
        this.num = num;
    }
}
