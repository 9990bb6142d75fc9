package com.tordenix.intellij.project.observer.model;

import lombok.Data;

/**
 * What is sent to set an observer point on the server: where, when (condition), and what it does
 * (log, capture or count, with the expressions and log format).
 */
@Data
public class SetBreakpointDTO {
    private String path;
    private int line;
    private String condition;
    private String logLevel;
    private String logMessageFormat;
    private String[] expressions;
    private String action;
    private String actionType;
}
