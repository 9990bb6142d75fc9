/*
 * Builds two shared executors: one for code completion, returned by getCompletionExecutor, and one
 * for inline edits, exposed by the Lombok static getter. Checkers run in list order, so order
 * decides which pass or failure ends the run first. List.of makes both lists unmodifiable, so
 * calling addChecker on these executors throws UnsupportedOperationException.
 */
package com.tordenix.intellij.qoder.completion.trigger;

import java.util.List;

import lombok.Getter;

public final class TriggerExecutorFactory {
    static TriggerExecutor executor = new TriggerExecutor(
            List.of(
                    new InitTriggerChecker(),
                    new CaretAroundTriggerChecker(false),
                    new CommentTriggerChecker(),
                    new JavaMethodNewLineTriggerChecker(),
                    new InvalidElementTriggerChecker(),
                    new ValidChangeTextTriggerChecker()
            )
    );

    @Getter
    static TriggerExecutor inlineEditExecutor = new TriggerExecutor(
            List.of(
                    new InitTriggerChecker(),
                    new InvalidElementTriggerChecker(false, false),
                    new ValidInlineEditCommandTriggerChecker(),
                     new WordMiddleTriggerChecker(),
                    new SymbolNameChangeTriggerChecker(),
                    new ImportStatementTriggerChecker(),
                    new ValidChangeTextTriggerChecker()
            )
    );

    public static TriggerExecutor getCompletionExecutor() {
        return executor;
    }
}
