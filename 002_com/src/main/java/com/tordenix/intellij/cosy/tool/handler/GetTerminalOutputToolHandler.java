/*
 * Answers a tool call for a terminal's text: it finds the shell widget named by the request's
 * "terminalId", reads its contents and returns them with the id in a success response, while an
 * unknown id or any exception gives a failed response.
 */
package com.tordenix.intellij.cosy.tool.handler;

import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeRequest;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeResponse;
import com.tordenix.intellij.cosy.util.TerminalUtils;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.plugins.terminal.ShellTerminalWidget;

public class GetTerminalOutputToolHandler extends ToolHandler{

	private static final Logger log = Logger.getInstance(GetTerminalOutputToolHandler.class);

	@Override
	public ToolInvokeResponse handle(Project project, ToolInvokeRequest request) {
		try {
			// Taken before the lookup, so the reported duration covers both finding the widget and
			// reading its text.
			long startTime = System.currentTimeMillis();
			String terminalId = getStringParamValue(request, "terminalId");
			ShellTerminalWidget shellTerminalWidget = TerminalUtils.getWidget(terminalId);
			if (shellTerminalWidget == null) {
				return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), "terminal not found");
			}
			String text = TerminalUtils.getText(shellTerminalWidget);
			Map<String, Object> result = new HashMap<>();
			result.put("terminalId", terminalId);
			result.put("content", text);
			return ToolInvokeResponse.success(request.getToolCallId(), request.getName(), result, startTime, System.currentTimeMillis() - startTime);
		} catch (Exception e) {
			log.warn("handle error", e);
			// Any exception, including one from reading the parameter, is logged and its message
			// becomes the failure reason.
			return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), e.getMessage());
		}
	}
}
