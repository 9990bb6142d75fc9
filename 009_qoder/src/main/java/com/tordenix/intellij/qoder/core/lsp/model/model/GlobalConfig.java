/*
 * Flat settings holder: proxy, command allow and deny lists, tool and terminal modes, and
 * preferred language as strings, plus a Boolean memory flag.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import lombok.Data;

@Data
public class GlobalConfig {
    String proxyMode;
    String httpProxy;
    String commandAllowList;
    String commandDenyList;
    String mcpAutoRun;
    String webToolsExecutionMode;
    String askModeUseTools;
    String terminalRunMode;
    String editFileTool;
    Boolean enableAutoMemory;
    String preferredLanguage;
}
