/*
 * Maps each tool name string to a constant that carries that name, one context provider instance
 * and a boolean weekUi flag. Lookups go through getByToolName, which compares names exactly and
 * case-sensitively, falls back to MCP_TOOL for names starting with "MCP", and to UNKNOWN
 * otherwise. Every provider is built once when the enum class initializes, so all callers that
 * resolve the same tool share one provider object.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

import com.tordenix.intellij.qoder.chat.context.tool.AddTasksToolContextProvider;
import com.tordenix.intellij.qoder.chat.context.tool.BaseToolContextProvider;
import com.tordenix.intellij.qoder.chat.context.tool.CreateFileToolContextProvider;
import com.tordenix.intellij.qoder.chat.context.tool.DeleteFileToolContextProvider;
import com.tordenix.intellij.qoder.chat.context.tool.EditFileToolContextProvider;
import com.tordenix.intellij.qoder.chat.context.tool.FetchContentToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.CreateMemoryToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.FetchRuleToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.GetProblemsContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.GetTerminalOutputToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.GrepCodeToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.ListDirToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.MCPToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.ReadFileToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.RunInTerminalToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.SearchCodeBaseToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.SearchFileToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.SearchMemoryToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.SearchReplaceToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.SearchSymbolToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.SearchWebToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.UnknownToolContextProvider;
import com.tordenix.intellij.qoder.chat.context.tool.UpdateMemoryToolContextProvider;
import com.tordenix.intellij.qoder.chat.context.tool.UpdateTasksToolContextProvider;

import lombok.Getter;

import org.apache.commons.lang.StringUtils;

/**
 * Lombok generates getToolName, getToolContextProvider and, since weekUi is a primitive boolean,
 * isWeekUi.
 */
@Getter
public enum ToolTypeEnum {
    /**
     * Declaration order matters to getByToolName: this first constant is the only one compared
     * before the "MCP" prefix check can return.
     */
    SEARCH_CODEBASE("search_codebase", new SearchCodeBaseToolContextProvider(), true),
    SEARCH_FILE("search_file", new SearchFileToolContextProvider(), true),
    GREP_CODE("grep_code", new GrepCodeToolContextProvider(), true),
    SEARCH_SYMBOL("search_symbol", new SearchSymbolToolContextProvider(), true),

    LIST_DIR("list_dir", new ListDirToolContextProvider(), true),
    GET_PROBLEMS("get_problems", new GetProblemsContextProvider(), true),
    RUN_IN_TERMINAL("run_in_terminal", new RunInTerminalToolContextProvider(), false),
    GET_TERMINAL_OUTPUT("get_terminal_output", new GetTerminalOutputToolContextProvider(), true),
    READ_FILE("read_file", new ReadFileToolContextProvider(), true),
    EDIT_FILE("edit_file", new EditFileToolContextProvider(), false),
    UPDATE_MEMORY("update_memory", new UpdateMemoryToolContextProvider(), true),
    CREATE_MEMORY("create_memory", new CreateMemoryToolContextProvider(), true),
    SEARCH_MEMORY("search_memory", new SearchMemoryToolContextProvider(), true),
    FETCH_CONTENT("fetch_content", new FetchContentToolContextProvider(), true),
    SEARCH_WEB("search_web", new SearchWebToolContextProvider(), true),
    /**
     * Matched exactly by the lowercase name "mcp"; names beginning with uppercase "MCP" reach this
     * constant through the prefix rule in getByToolName instead.
     */
    MCP_TOOL("mcp", new MCPToolContextProvider(), false),
    FETCH_RULE("fetch_rules", new FetchRuleToolContextProvider(), true),
    UPDATE_TASKS("update_tasks", new UpdateTasksToolContextProvider(), true),
    ADD_TASKS("add_tasks", new AddTasksToolContextProvider(), false),
    CREATE_FILE("create_file", new CreateFileToolContextProvider(), false),
    DELETE_FILE("delete_file", new DeleteFileToolContextProvider(), false),
    SEARCH_REPLACE("search_replace", new SearchReplaceToolContextProvider(), false),

    /**
     * Fallback that getByToolName returns when no name matches, including for null or blank input.
     */
    UNKNOWN("unknown", new UnknownToolContextProvider(), true);

    private final String toolName;
    private final BaseToolContextProvider toolContextProvider;
    private final boolean weekUi;

    ToolTypeEnum(String toolName, BaseToolContextProvider toolContextProvider, boolean isWeekUi) {
        this.toolName = toolName;
        this.toolContextProvider = toolContextProvider;
        this.weekUi = isWeekUi;
    }

    /**
     * Linear scan over values(). The prefix test sits inside the loop, so it runs right after the
     * first constant's name fails to match. For example, "MCP_search" returns MCP_TOOL on the
     * first pass, "read_file" walks on to READ_FILE, and "Read_File" or null ends at UNKNOWN.
     */
    public static ToolTypeEnum getByToolName(String toolName) {
        for (ToolTypeEnum toolTypeEnum : ToolTypeEnum.values()) {
            // Calling equals on the constant's own name keeps a null argument from throwing; null
            // simply never matches.
            if (toolTypeEnum.getToolName().equals(toolName)) {
                return toolTypeEnum;
            }
            // isNotBlank guards startsWith against null input.
            if (StringUtils.isNotBlank(toolName) && toolName.startsWith("MCP")) {
                return ToolTypeEnum.MCP_TOOL;
            }
        }
        return UNKNOWN;
    }
}
