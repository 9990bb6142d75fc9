package com.tordenix.intellij.qoder.problem.model;

import com.tordenix.intellij.qoder.chat.model.ChatContext;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * 报错修复聊天上下文
 */
@Data
@EqualsAndHashCode(callSuper = true)
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class CodeProblemSolveChatContext extends ChatContext {
    /**
     * 错误信息
     */
    private List<String> errorMessages;
    /**
     * 带行号的错误信息
     */
    private List<ErrorMessageWithCodeLine> errorMessageWithCodeLines;
}
