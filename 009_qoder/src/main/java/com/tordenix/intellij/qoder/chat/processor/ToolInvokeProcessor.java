/*
 * Runs one tool call from a ToolInvokeRequest against a project, choosing a handler class by the
 * request's name. invokeTool() is the entry point. When the request is flagged async, it runs the
 * handler through ThreadUtil.execute and reports the result to the language service later.
 * Otherwise it returns the handler's response directly. The request and project are set once in
 * the constructor and read by both methods.
 */
package com.tordenix.intellij.qoder.chat.processor;

import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeRequest;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeResponse;
import com.tordenix.intellij.cosy.tool.handler.CreateNewFileWithTextToolHandler;
import com.tordenix.intellij.cosy.tool.handler.DeleteFileByPathToolHandler;
import com.tordenix.intellij.cosy.tool.handler.GetProblemsToolHandler;
import com.tordenix.intellij.cosy.tool.handler.GetTerminalOutputToolHandler;
import com.tordenix.intellij.cosy.tool.handler.ReadFileToolHandler;
import com.tordenix.intellij.cosy.tool.handler.ReplaceTextByPathToolHandler;
import com.tordenix.intellij.cosy.tool.handler.RunTerminalToolHandlerV2;
import com.tordenix.intellij.cosy.tool.handler.SaveFileToolHandler;
import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.HashMap;

import org.apache.commons.lang3.BooleanUtils;

public class ToolInvokeProcessor {
    private static final Logger log = Logger.getInstance(ToolInvokeProcessor.class);

    /**
     * These names are matched exactly in the switch below; any other name gets a failed response,
     * not an exception.
     */
    private static final String TOOL_GET_TERMINAL_OUTPUT = "get_terminal_output";
    private static final String TOOL_RUN_TERMINAL = "run_in_terminal";
    private static final String TOOL_GET_PROBLEMS = "get_problems";

    private static final String TOOL_REPLACE_TEXT_BY_PATH = "replace_text_by_path";
    private static final String TOOL_CREATE_FILE_WITH_TEXT_BY_PATH = "create_file_with_text";
    private static final String TOOL_DELETE_FILE_BY_PATH = "delete_file_by_path";
    private static final String TOOL_READ_FILE = "read_file";
    private static final String TOOL_SAVE_FILE = "save_file";

    private ToolInvokeRequest request;
    private Project project;

    public ToolInvokeProcessor(Project project, ToolInvokeRequest request) {
        this.project = project;
        this.request = request;
    }

    public ToolInvokeResponse invokeTool() {
        // BooleanUtils.isTrue treats a null async flag as false, so such requests run
        // synchronously.
        if (BooleanUtils.isTrue(request.getAsync())) {
            // Async tools run in the background and report their result later; the caller gets an immediate success
            ThreadUtil.execute(() -> {
                // The tool runs before the checkCosy test. If that check fails, the tool's effects
                // have already happened and only the report is dropped with a warning.
                ToolInvokeResponse toolInvokeResponse = invokeTool(project);
                if (!Cosy.INSTANCE.checkCosy(project)) {
                    log.warn("ToolInvokeProcessor toolInvokeResult checkCosy failed");
                    return;
                }
                // Exceptions from reporting are logged and kept inside the task; the 360_000L
                // argument is passed through unchanged.
                try {
                    Cosy.INSTANCE
                        .getLanguageService(project)
                        .reportToolInvokeResult(toolInvokeResponse, 360_000L);
                } catch (Exception e) {
                    log.warn("ToolInvokeProcessor toolInvokeResult errorMessage=" + e.getMessage());
                }
            });
            // The caller gets this success, with an empty map and the request's call id and name,
            // before the tool has run; the real result goes out through reportToolInvokeResult.
            return ToolInvokeResponse.success(request.getToolCallId(), request.getName(), new HashMap<>());
        }
        return invokeTool(project);
    }

    /**
     * Both callers pass the project field, so this parameter always holds the same value.
     */
    private ToolInvokeResponse invokeTool(Project project) {
        // Each call builds a new handler, so no handler state carries over between requests; a
        // null name makes this String switch throw NullPointerException.
        switch (request.getName()) {
            case TOOL_GET_TERMINAL_OUTPUT:
                GetTerminalOutputToolHandler getTerminalOutputToolHandler = new GetTerminalOutputToolHandler();
                return getTerminalOutputToolHandler.handle(project, request);
            case TOOL_RUN_TERMINAL:
                RunTerminalToolHandlerV2 runTerminalToolHandler = new RunTerminalToolHandlerV2();
                return runTerminalToolHandler.handle(project, request);
            case TOOL_GET_PROBLEMS:
                GetProblemsToolHandler getProblemsToolHandler = new GetProblemsToolHandler();
                return getProblemsToolHandler.handle(project, request);
            case TOOL_REPLACE_TEXT_BY_PATH:
                return new ReplaceTextByPathToolHandler().handle(project, request);
            case TOOL_CREATE_FILE_WITH_TEXT_BY_PATH:
                return new CreateNewFileWithTextToolHandler().handle(project, request);
            case TOOL_DELETE_FILE_BY_PATH:
                return new DeleteFileByPathToolHandler().handle(project, request);
            case TOOL_READ_FILE:
                return new ReadFileToolHandler().handle(project, request);
            case TOOL_SAVE_FILE:
                return new SaveFileToolHandler().handle(project, request);
            // The failed response keeps the request's call id and name, so the caller can still
            // match it to its call.
            default:
                log.warn("ToolInvokeProcessor tool not support yet, toolName=" + request.getName());
                return ToolInvokeResponse.failed(
                    request.getToolCallId(),
                    request.getName(),
                    "tool not support yet"
                );
        }
    }
}
