/*
 * Mutable holder for global settings: proxy, command allow and deny lists, tool run modes,
 * auto-memory and preferred language. Lombok generates its accessors, equals, hashCode and
 * toString.
 */
package com.tordenix.intellij.cosy.core.lsp.model.model;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Data
public class GlobalConfig {
    String proxyMode;
    String httpProxy;
    String commandAllowList;
    String commandDenyList;
    String mcpAutoRun;
    String webToolsExecutionMode;
    String askModeUseTools;
    String editFileTool;
    String terminalRunMode;
    /**
     * Boxed Boolean, so it can be null, unlike a primitive boolean.
     */
    Boolean isEnableAutoMemory;
    String preferredLanguage;
}
