/*
 * Holds parameter and result key names for terminal and fetch-content tool calls, and reads a
 * terminal ToolCallInfo for two facts. checkTerminalDisabled looks only at the first result map to
 * see whether the terminal could not run and why. isTerminalRunInBackground reads the call's
 * parameter map.
 */
package com.tordenix.intellij.cosy.ui.search.component.tool.common;

import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.util.Pair;

import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class ToolCallConstant {

    /**
     * terminal tool
     */
    public static final String TERMINAL_TOOL_PARAM_NAME_COMMAND = "command";

    public static final String TERMINAL_TOOL_PARAM_NAME_BACKGROUND = "is_background";

    public static final String TERMINAL_TOOL_RESULT_NAME_EXIST_CODE = "exitCode";

    /**
     * Returns null when there are no results or no matching exit code; otherwise returns true
     * paired with a user message.
     */
    public static Pair<Boolean, String> checkTerminalDisabled(ToolCallInfo toolCallInfo) {
        if (CollectionUtils.isEmpty(toolCallInfo.getResults())) {
            return null;
        }
        Map<String, Object> firstResult = (Map<String, Object>) toolCallInfo.getResults().get(0);
        if (firstResult.containsKey(TERMINAL_TOOL_RESULT_NAME_EXIST_CODE)) {
            Double existCode = (Double) firstResult.get(TERMINAL_TOOL_RESULT_NAME_EXIST_CODE);
            if (existCode != null) {
                // The exit code is compared after intValue, so a stored -1.0 matches -1; the
                // result's content text is preferred over the bundled message.
                if (existCode.intValue() == -1) {
                    Object msg = firstResult.get("content");
                    if (msg != null) {
                        return Pair.create(true, (String) msg);
                    }
                    return Pair.create(true, CosyBundle.message("tool.run.terminal.text.new.terminal.ui"));
                } else if (existCode.intValue() == -2 || existCode.intValue() == -3) {
                    return Pair.create(true, CosyBundle.message("tool.run.terminal.text.need.install.or.enable.terminal.plugin"));
                }
            }
        }
        return null;
    }

    /**
     * Null means no parameters at all, while a missing key defaults to false.
     */
    public static Boolean isTerminalRunInBackground(ToolCallInfo toolCallInfo) {
        if (toolCallInfo.getParameters() == null) {
            return null;
        }
        Map<String, Object> parameters = toolCallInfo.getParameters();
        if (parameters.containsKey(TERMINAL_TOOL_PARAM_NAME_BACKGROUND)) {
            return ((Boolean) parameters.get(TERMINAL_TOOL_PARAM_NAME_BACKGROUND)).booleanValue();
        }
        return false;
    }

    /**
     * fetch content tool
     */
    public static final String FETCH_CONTENT_PARAM_NAME_URL = "url";
}
