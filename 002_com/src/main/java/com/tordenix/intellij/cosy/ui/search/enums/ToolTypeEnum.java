/*
 * Lists the tools a chat can report, each with its name string, a context provider and a weekUi
 * flag, and resolves a name to a constant through getByToolName. Each provider is one instance,
 * built when the enum loads and shared by every use of that constant. Lookup never returns null:
 * names starting with "MCP" go to MCP_TOOL, and anything else unmatched goes to UNKNOWN.
 */
package com.tordenix.intellij.cosy.ui.search.enums;

import com.tordenix.intellij.cosy.chat.context.tool.AddTasksToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.BaseToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.CreateFileToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.DeleteFileToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.EditFileToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.FetchContentToolContextProvider;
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
import com.tordenix.intellij.cosy.chat.context.tool.SearchWebToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.SkillToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.TodoWriteToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.UnknownToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.UpdateMemoryToolContextProvider;
import com.tordenix.intellij.cosy.chat.context.tool.UpdateTasksToolContextProvider;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

@Getter
public enum ToolTypeEnum {

    // 代码库搜索
    SEARCH_CODEBASE("search_codebase", new SearchCodeBaseToolContextProvider(), true),
    // 搜索文件
    SEARCH_FILE("search_file", new SearchFileToolContextProvider(), true),
    // 查询代码
    GREP_CODE("grep_code", new GrepCodeToolContextProvider(), true),
    // 查询符号
    SEARCH_SYMBOL("search_symbol", new SearchCodeBaseToolContextProvider(), true),
    // 查询文件列表
    LIST_DIR("list_dir", new ListDirToolContextProvider(), true),
    // 分析帮助
    GET_PROBLEMS("get_problems", new GetProblemsContextProvider(), true),
    RUN_IN_TERMINAL("run_in_terminal", new RunInTerminalToolContextProvider(), false),
    GET_TERMINAL_OUTPUT("get_terminal_output", new GetTerminalOutputToolContextProvider(), true),
    // 读文件内容
    READ_FILE("read_file", new ReadFileToolContextProvider(), true),
    EDIT_FILE("edit_file", new EditFileToolContextProvider(), false),
    UPDATE_MEMORY("update_memory", new UpdateMemoryToolContextProvider(), true),
    SEARCH_MEMORY("search_memory", new SearchMemoryToolContextProvider(), true),
    FETCH_CONTENT("fetch_content", new FetchContentToolContextProvider(), true),
    SEARCH_WEB("search_web", new SearchWebToolContextProvider(), true),
    // 调用MCP工具
    MCP_TOOL("mcp", new MCPToolContextProvider(), false),

    /**
     * The name is capitalized and matching is case-sensitive, so "skill" resolves to UNKNOWN.
     */
    SKILL_TOOL("Skill", new SkillToolContextProvider(), false),
    //获取规则
    FETCH_RULE("fetch_rules", new FetchRuleToolContextProvider(), true),
    // 更新任务
    UPDATE_TASKS("update_tasks", new UpdateTasksToolContextProvider(), true),
    ADD_TASKS("add_tasks", new AddTasksToolContextProvider(), false),
    TODO_WRITE("todo_write", new TodoWriteToolContextProvider(), false),
    CREATE_FILE("create_file", new CreateFileToolContextProvider(), false),
    DELETE_FILE("delete_file", new DeleteFileToolContextProvider(), false),
    SEARCH_REPLACE("search_replace", new SearchReplaceToolContextProvider(), false),
    /**
     * Returned by getByToolName for any name that matches nothing, including null or blank names.
     */
    UNKNOWN("unknown", new UnknownToolContextProvider(), true), // 未知工具
    ;


    private final String toolName;
    /**
     * SEARCH_CODEBASE and SEARCH_SYMBOL share a provider class but hold separate instances.
     */
    private final BaseToolContextProvider toolContextProvider;

    /**
     * Lombok names the getter for this primitive boolean isWeekUi.
     */
    private final boolean weekUi;


    ToolTypeEnum(String toolName, BaseToolContextProvider toolContextProvider, boolean weekUi) {
        this.toolName = toolName;
        this.toolContextProvider = toolContextProvider;
        this.weekUi = weekUi;
    }

    /**
     * The MCP prefix test sits inside the loop, so it runs right after the first constant's
     * comparison. "search_codebase" still matches exactly, but "MCP_query" returns MCP_TOOL on the
     * first pass. Because no tool name starts with "MCP", this changes no exact match. The prefix
     * test is case-sensitive: "mcp" reaches MCP_TOOL by exact match, while "mcp_query" falls
     * through to UNKNOWN.
     */
    public static ToolTypeEnum getByToolName(String toolName) {
        for (ToolTypeEnum toolTypeEnum : ToolTypeEnum.values()) {
            if (toolTypeEnum.getToolName().equals(toolName)) {
                return toolTypeEnum;
            }
            // Null or blank names skip this test, so null ends at UNKNOWN; the equals call above
            // already accepts a null argument.
            if (StringUtils.isNotBlank(toolName) && toolName.startsWith("MCP")) {
                return ToolTypeEnum.MCP_TOOL;
            }
        }
        return ToolTypeEnum.UNKNOWN;
    }
}
