package com.tordenix.intellij.qoder.problem.model;

import lombok.Data;

/**
 * A problem's message with the line of code it is on.
 */
@Data
public class ErrorMessageWithCodeLine {

    private String errorMessage;

    private String code;

    private int lineNumber;
}
