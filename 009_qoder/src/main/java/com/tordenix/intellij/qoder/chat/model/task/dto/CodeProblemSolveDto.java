/*
 * Chat-task request for solving a code problem: the snippet, its language, whole file text, path,
 * and error messages both plain and paired with code lines.
 */
package com.tordenix.intellij.qoder.chat.model.task.dto;

import com.tordenix.intellij.qoder.problem.model.ErrorMessageWithCodeLine;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * callSuper makes equals and hashCode include the base fields, but the builder sets only fields
 * declared here, so inherited ones such as text need setters.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ToString
public class CodeProblemSolveDto extends BaseChatTaskDto {
    /**
     * 问题源码
     */
    private String code;

    /**
     * 语言
     */
    private String language;

    /**
     * 报错信息
     */
    private List<String> errorMessages;

    /**
     * 整体文本
     */
    private String fileCode;

    /**
     * 带行号的报错信息
     */
    private List<ErrorMessageWithCodeLine> errorMessageWithCodeLines;

    /**
     * 文件路径
     */
    private String filePath;
}
