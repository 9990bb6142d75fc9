/*
 * Chooses which DTO builder handles a chat task name, returning null when the name is null. The
 * checks run in a fixed order, so a name that matches an earlier check wins even if it also
 * belongs to a later set.
 */
package com.tordenix.intellij.qoder.chat.factory;

import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.cosy.constants.InputConstants;

import java.util.Arrays;
import java.util.stream.Collectors;

public class ChatContextDtoBuilderFactory {
    public static BaseChatContextDtoBuilder getChatContextDtoBuilder(String chatTask) {
        if (chatTask == null) {
            return null;
        }
        // Computed up front so that, once every specific check has failed, the two fallbacks can
        // be told apart: a name outside ChatTaskEnum gets the custom command builder, and a known
        // but otherwise unmatched enum name gets the plain question builder.
        boolean isSystemTask = Arrays.stream(ChatTaskEnum.values()).map(ChatTaskEnum::getName)
                .collect(Collectors.toList()).contains(chatTask);
        if (ChatTaskEnum.DESCRIPTION_GENERATE_CODE.getName().equals(chatTask)) {
            return new DescriptionCodeDtoBuilder();
        }
        if (ChatTaskEnum.EXPLAIN_CODE.getName().equals(chatTask)) {
            return new ExplainCodeDtoBuilder();
        }
        if (ChatTaskEnum.GENERATE_TESTCASE.getName().equals(chatTask)) {
            return new TestcaseGenerationDtoBuilder();
        }
        // These constant sets are tested after the three exact matches above, so a name placed in
        // one of them as well as matched above still goes to the earlier builder.
        if (InputConstants.SIMPLE_CODE_RELATED_TASKS.contains(chatTask)) {
            return new CodeRelatedDtoBuilder();
        }

        if (InputConstants.QUESTION_OBJECT_TASKS.contains(chatTask)) {
            return new QuestionObjectDtoBuilder();
        }
        if (ChatTaskEnum.REPLY_TASK.getName().equals(chatTask)) {
            return new ReplyTaskDtoBuilder();
        }
        if (ChatTaskEnum.CONTINUE_TASK.getName().equals(chatTask)) {
            return new ContinueTaskDtoBuilder();
        }
        if (ChatTaskEnum.RETRY_TASK.getName().equals(chatTask)) {
            return new RetryTaskDtoBuilder();
        }
        if (ChatTaskEnum.CODE_PROBLEM_SOLVE.getName().equals(chatTask)) {
            return new CodeProblemSolveDtoBuilder();
        }
        if (ChatTaskEnum.TERMINAL_EXPLAIN_FIX.getName().equals(chatTask)) {
            return new TerminalRelatedDtoBuilder();
        }
        // For example, a user-defined command name matches none of the checks above and is not an
        // enum name, so it ends here with CustomCommandDtoBuilder.
        if (!isSystemTask) {
            return new CustomCommandDtoBuilder();
        }
        return new QuestionDtoBuilder();
    }
}
