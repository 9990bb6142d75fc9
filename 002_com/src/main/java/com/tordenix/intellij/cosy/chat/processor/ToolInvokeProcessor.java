/*
 * Runs one tool call requested by the language service against an IDE project, picking a handler
 * from the tool name. A synchronous request returns the handler's response directly. An
 * asynchronous one returns an immediate success with an empty result map, then later reports the
 * real response back through the language service from a background thread. A new handler object
 * is created for each call, and names outside the table produce a failed response.
 */
package com.tordenix.intellij.cosy.chat.processor;

import com.tordenix.intellij.cosy.core.Cosy;
import com.tordenix.intellij.cosy.core.lsp.model.tool.ToolInvokeRequest;
import com.tordenix.intellij.cosy.core.lsp.model.tool.ToolInvokeResponse;
import com.tordenix.intellij.cosy.tool.handler.CreateNewFileWithTextToolHandler;
import com.tordenix.intellij.cosy.tool.handler.DeleteFileByPathToolHandler;
import com.tordenix.intellij.cosy.tool.handler.GetProblemsToolHandler;
import com.tordenix.intellij.cosy.tool.handler.GetTerminalOutputToolHandler;
import com.tordenix.intellij.cosy.tool.handler.ReadFileToolHandler;
import com.tordenix.intellij.cosy.tool.handler.ReplaceTextByPathToolHandler;
import com.tordenix.intellij.cosy.tool.handler.RunTerminalToolHandlerV2;
import com.tordenix.intellij.cosy.tool.handler.SaveFileToolHandler;
import com.tordenix.intellij.cosy.util.ThreadUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.HashMap;

import org.apache.commons.lang3.BooleanUtils;

public class ToolInvokeProcessor {

    private static final Logger log = Logger.getInstance(ToolInvokeProcessor.class);

    /**
     * Tool names as sent in the request; the private dispatch matches them exactly and
     * case-sensitively.
     */
    private static final String TOOL_GET_TERMINAL_OUTPUT = "get_terminal_output";

    private static final String TOOL_RUN_TERMINAL = "run_in_terminal";

    private static final String TOOL_GET_PROBLEMS = "get_problems";

    private static final String TOOL_REPLACE_TEXT_BY_PATH = "replace_text_by_path";

    private static final String TOOL_CREATE_FILE_WITH_TEXT_BY_PATH = "create_file_with_text";

    private static final String TOOL_DELETE_FILE_BY_PATH = "delete_file_by_path";

    private static final String TOOL_READ_FILE = "read_file";

    private static final String TOOL_SAVE_FILE = "save_file";


    /**
     * Set once in the constructor. The background task of an async call reads the same request and
     * project after invokeTool has already returned.
     */
    private ToolInvokeRequest request;

    private Project project;

    public ToolInvokeProcessor(Project project, ToolInvokeRequest request) {
        this.project = project;
        this.request = request;
    }


    public ToolInvokeResponse invokeTool() {
        // Only Boolean TRUE counts as async; null or false runs the handler on the calling thread.
        if (BooleanUtils.isTrue(request.getAsync())) {
            ThreadUtil.execute(() -> {
                // The handler runs before the Cosy check, so the tool's work happens even when its
                // result then cannot be reported.
                ToolInvokeResponse toolInvokeResponse = invokeTool(project);
                if (!Cosy.INSTANCE.checkCosy(project)) {
                    log.warn("ToolInvokeProcessor toolInvokeResult checkCosy failed");
                    return;
                }
                try {
                    // A reporting failure is logged with its message only, and the tool's response
                    // is dropped. The caller has already received the placeholder success.
                    Cosy.INSTANCE.getLanguageService(project).reportToolInvokeResult(toolInvokeResponse, 360000L);
                } catch (Exception e) {
                    log.warn("ToolInvokeProcessor toolInvokeResult errorMessage=" + e.getMessage());
                }
            });

            // This placeholder reports success before the tool has run. For example, an async
            // read_file call gets success with an empty map, and the handler's actual response
            // arrives only through reportToolInvokeResult.
            ToolInvokeResponse toolInvokeResponse = ToolInvokeResponse.success(request.getToolCallId(), request.getName(), new HashMap<>());
            return toolInvokeResponse;
        } else {
            return invokeTool(project);
        }
    }

    private ToolInvokeResponse invokeTool(Project project) {
        // A null tool name throws NullPointerException from the string switch. An unrecognized
        // one, such as "write_file", reaches the default branch and returns failed with "tool not
        // support yet".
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
                ReplaceTextByPathToolHandler replaceTextByPathToolHandler = new ReplaceTextByPathToolHandler();
                return replaceTextByPathToolHandler.handle(project, request);
            case TOOL_CREATE_FILE_WITH_TEXT_BY_PATH:
                CreateNewFileWithTextToolHandler createNewFileWithTextToolHandler = new CreateNewFileWithTextToolHandler();
                return createNewFileWithTextToolHandler.handle(project, request);
            case TOOL_DELETE_FILE_BY_PATH:
                DeleteFileByPathToolHandler deleteFileByPathToolHandler = new DeleteFileByPathToolHandler();
                return deleteFileByPathToolHandler.handle(project, request);
            case TOOL_READ_FILE:
                ReadFileToolHandler readFileToolHandler = new ReadFileToolHandler();
                return readFileToolHandler.handle(project, request);
            case TOOL_SAVE_FILE:
                SaveFileToolHandler saveFileToolHandler = new SaveFileToolHandler();
                return saveFileToolHandler.handle(project, request);
            default:
                log.warn("ToolInvokeProcessor tool not support yet, toolName=" + request.getName());
                return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), "tool not support yet");
        }
    }

}
