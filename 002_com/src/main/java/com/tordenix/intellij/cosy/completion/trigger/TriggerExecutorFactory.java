/*
 * Assembles fixed, ordered checker lists into three shared TriggerExecutor instances: one for
 * plain completion, one for inline edits, and one for the completion and NES combination. Each
 * list starts with InitTriggerChecker and ends with ValidChangeTextTriggerChecker.
 */
package com.tordenix.intellij.cosy.completion.trigger;

import java.util.List;

import lombok.Getter;

public final class TriggerExecutorFactory {

    /**
     * The completion executor uses CaretAroundTriggerChecker(false) and the default
     * InvalidElementTriggerChecker, which disallows imports and allows keywords.
     */
    static TriggerExecutor executor = new TriggerExecutor(List.of(
            new InitTriggerChecker(),
            new CaretAroundTriggerChecker(false),
            new CommentTriggerChecker(),
            new JavaMethodNewLineTriggerChecker(),
            new InvalidElementTriggerChecker(),
            new ValidChangeTextTriggerChecker()
    ));

    @Getter
    static TriggerExecutor inlineEditExecutor = new TriggerExecutor(List.of(
            new InitTriggerChecker(),
            new InvalidElementTriggerChecker(false, false),
            new ValidInlineEditCommandTriggerChecker(),
            new WordMiddleTriggerChecker(),
            new SymbolNameChangeTriggerChecker(),
            new ImportStatementTriggerChecker(),
            new ValidChangeTextTriggerChecker()
    ));

    /**
     * Completion Nes combination executor
     */
    public static TriggerExecutor COMPLETION_NES_COMBINATION_EXECUTOR = new TriggerExecutor(List.of(
            new InitTriggerChecker(),
            new CaretAroundTriggerChecker(false),
            new JavaMethodNewLineTriggerChecker(),
            new ValidInlineEditCommandTriggerChecker(),
            new ValidChangeTextTriggerChecker()
    ));

    /**
     * Returns the one shared completion executor instance, not a new one per call.
     */
    public static TriggerExecutor getCompletionExecutor() {
        return executor;
    }
}
