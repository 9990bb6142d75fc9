/*
 * Defines the chat slash commands and the collections the chat input uses to offer suggestions and
 * resolve tasks into actions. Each task is cross-referenced three ways: task name to slash text,
 * task name to action id, and slash text to action id, so adding a task means updating all three
 * maps. Task-style SuggestPrompt entries carry "action:" plus an ActionConstants id and the type
 * "task". Agent entries carry a null action and the type "agent". The maps are LinkedHashMap, so
 * iteration follows insertion order. Every collection is public, static and mutable.
 */
package com.tordenix.intellij.cosy.constants;

import com.tordenix.intellij.qoder.chat.enums.AgentTagEnum;
import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InputConstants {
    /**
     * 代码生成代码场景 快捷提问
     */
    public static final String GENERATE_CODE_SLASH = "/generate code";
    /**
     * 解释代码场景 快捷提问
     */
    public static final String EXPLAIN_CODE_SLASH = "/explain";
    /**
     * 生成测试用例场景 快捷提问
     */
    public static final String GENERATE_TESTCASE_SLASH = "/unittest";
    /**
     * 生成注释场景 快捷提问
     */
    public static final String GENERATE_COMMENT_SLASH = "/comment";
    /**
     * 优化代码场景 快捷提问
     */
    public static final String GENERATE_OPTIMIZATION_SLASH = "/optimize";

    /**
     * help场景
     */
    public static final String HELP_SLASH = "/help";

    /**
     * 用来记录 灵码首次对话界面的展示的prompt以及系统执行的action
     */
    public static final Map<String, SuggestPrompt> WELCOMING_SUGGEST_PROMPT_MAP = new LinkedHashMap<>() {
        {
            // Only four tasks appear as welcome prompts. Description-generate code exists in the
            // task maps below but is not offered here.
            put("explain", new SuggestPrompt(ChatTaskEnum.EXPLAIN_CODE.getName(), EXPLAIN_CODE_SLASH, "action:" + ActionConstants.TRIGGER_COSY_EXPLAIN_CODE_GENERATION_ACTION, "task"));
            put("unittest", new SuggestPrompt(ChatTaskEnum.GENERATE_TESTCASE.getName(), GENERATE_TESTCASE_SLASH, "action:" + ActionConstants.TRIGGER_COSY_TESTCASE_GENERATION_ACTION, "task"));
            put("comment", new SuggestPrompt(ChatTaskEnum.CODE_GENERATE_COMMENT.getName(),  GENERATE_COMMENT_SLASH, "action:" + ActionConstants.TRIGGER_COSY_CODE_GENERATE_COMMENT_GENERATION_ACTION, "task"));
            put("optimize", new SuggestPrompt(ChatTaskEnum.OPTIMIZE_CODE.getName(), GENERATE_OPTIMIZATION_SLASH, "action:" + ActionConstants.TRIGGER_COSY_OPTIMIZE_CODE_GENERATION_ACTION, "task"));
        }
    };

    /**
     * 清除上下文 指令
     */
    public static final Map<String, SuggestPrompt> CONTEXT_SUGGEST_PROMPT_MAP = new LinkedHashMap<>() {
        // Each double-brace map is its own anonymous class, so the identical serialVersionUID
        // values on the next two maps do not collide.
        private static final long serialVersionUID = 6938616386223037767L;

        {
            put("clear context", new SuggestPrompt(null, "/clearContext", "action:" + ActionConstants.TRIGGER_COSY_CLEAR_HISTORY_ACTION, "task"));
        }
    };

    /**
     * 展示新建任务提示词
     */
    public static final Map<String, SuggestPrompt> NEW_TASK_SUGGEST_PROMPT_MAP = new LinkedHashMap<>() {
        private static final long serialVersionUID = 5937905178630797599L;
        {
            // newTask and newChat both resolve to the same new-task action id and differ only in
            // key and slash text.
            put("newTask", new SuggestPrompt(null, "/newTask", "action:" + ActionConstants.TRIGGER_COSY_NEW_TASK_ACTION, "task"));
        }
    };

    /**
     * 新建会话
     */
    public static final Map<String, SuggestPrompt> NEW_CHAT_SUGGEST_PROMPT_MAP = new LinkedHashMap<>() {
        private static final long serialVersionUID = 5937905178630797599L;
        {
            put("newChat", new SuggestPrompt(null, "/newChat", "action:" + ActionConstants.TRIGGER_COSY_NEW_TASK_ACTION, "task"));
        }
    };

    /**
     * 用来记录首次会话界面，显示模型当前的功能，类似help的action
     */
    public static final Map<String, SuggestPrompt> WELCOMING_HELP_MAP = new LinkedHashMap<>() {{
        // Task name comes from CHAT_HELP, which has no entry in the task-to-slash or
        // task-to-action maps.
        put("help", new SuggestPrompt(ChatTaskEnum.CHAT_HELP.getName(),  HELP_SLASH, "action:" + ActionConstants.TRIGGER_COSY_HELP_ACTION, "task"));
    }};

    /**
     * AGENT入口
     */
    public static final Map<String, SuggestPrompt> AGENT_SUGGEST_PROMPT_MAP = new LinkedHashMap<>() {
        {
            // Agent entries use the AgentTagEnum id as the first argument and its name as the
            // second, where task entries use a ChatTaskEnum name and a slash string.
            put("workspace", new SuggestPrompt(AgentTagEnum.WORKSPACE.getId(), AgentTagEnum.WORKSPACE.getName(), null, "agent"));
            put("terminal", new SuggestPrompt(AgentTagEnum.TERMINAL.getId(), AgentTagEnum.TERMINAL.getName(), null, "agent"));
        }
    };

    /**
     * This set holds agent ids, while KEEP_TAG_AFTER_SEND and AGENT_NO_CONTEXT_TAG_LIST hold agent
     * names, so lookups must pass the matching form.
     */
    public static final Set<String> AGENT_MUST_HAVE_CONTEXT = new HashSet<>() {{
        add(AgentTagEnum.WORKSPACE.getId());
        add(AgentTagEnum.TERMINAL.getId());
    }};

    /**
     * 用户留空输入框，agent需要保留的标签
     */
    public static final Set<String> KEEP_TAG_AFTER_SEND = new HashSet<>() {{
        add(AgentTagEnum.WORKSPACE.getName());
        add(AgentTagEnum.TERMINAL.getName());
        // Built as "@" plus the context type, the same string SCOPE_TAG_LIST uses, so both sets
        // recognize one tag text.
        add("@" + ChatContextTypeEnum.TEAM_DOCS.getType());
    }};

    /**
     * agent中，不需要context tag的agent
     */
    public static final Set<String> AGENT_NO_CONTEXT_TAG_LIST = new HashSet<>() {{
        add(AgentTagEnum.TERMINAL.getName());
        // LINGMA appears in tag lists but has no entry in either agent suggestion map.
        add(AgentTagEnum.LINGMA.getName());
    }};

    /**
     * AGENT入口
     */
    public static final Map<String, SuggestPrompt> AGENT_SUGGEST_PROMPT_MAP_FOR_VPC = new LinkedHashMap<>() {
        {
            // Variant of the agent suggestion map holding only the terminal entry, without
            // workspace.
            put("terminal", new SuggestPrompt(AgentTagEnum.TERMINAL.getId(), AgentTagEnum.TERMINAL.getName(), null, "agent"));
        }
    };

    /**
     * 作用域入口
     */
    public static final Map<String, SuggestPrompt> SCOPE_SUGGEST_PROMPT_MAP = new LinkedHashMap<>() {
    };

    /**
     * Example: the EXPLAIN_CODE task name gives "/explain", and TASK_SLASH_ACTION_MAP then gives
     * the explain action id, the same value CHAT_TASK_ACTION_MAP returns for that task name
     * directly.
     */
    public static final Map<String, String> CHAT_TASK_QUERY_MAP = new LinkedHashMap<>() {
        {
            put(ChatTaskEnum.DESCRIPTION_GENERATE_CODE.getName(), GENERATE_CODE_SLASH);
            put(ChatTaskEnum.EXPLAIN_CODE.getName(), EXPLAIN_CODE_SLASH);
            put(ChatTaskEnum.GENERATE_TESTCASE.getName(), GENERATE_TESTCASE_SLASH);
            put(ChatTaskEnum.CODE_GENERATE_COMMENT.getName(), GENERATE_COMMENT_SLASH);
            put(ChatTaskEnum.OPTIMIZE_CODE.getName(), GENERATE_OPTIMIZATION_SLASH);
        }
    };

    public static final Map<String, String> CHAT_TASK_ACTION_MAP = new LinkedHashMap<>() {
        {
            put(ChatTaskEnum.DESCRIPTION_GENERATE_CODE.getName(), ActionConstants.TRIGGER_COSY_DESCRIPTION_GENERATE_CODE_GENERATION_ACTION);
            put(ChatTaskEnum.EXPLAIN_CODE.getName(), ActionConstants.TRIGGER_COSY_EXPLAIN_CODE_GENERATION_ACTION);
            put(ChatTaskEnum.GENERATE_TESTCASE.getName(), ActionConstants.TRIGGER_COSY_TESTCASE_GENERATION_ACTION);
            put(ChatTaskEnum.CODE_GENERATE_COMMENT.getName(), ActionConstants.TRIGGER_COSY_CODE_GENERATE_COMMENT_GENERATION_ACTION);
            put(ChatTaskEnum.OPTIMIZE_CODE.getName(), ActionConstants.TRIGGER_COSY_OPTIMIZE_CODE_GENERATION_ACTION);
        }
    };

    /**
     * Keyed by exact slash text, so "/generate code" must include the space to match.
     */
    public static final Map<String, String> TASK_SLASH_ACTION_MAP = new LinkedHashMap<>() {
        {
            put(GENERATE_CODE_SLASH, ActionConstants.TRIGGER_COSY_DESCRIPTION_GENERATE_CODE_GENERATION_ACTION);
            put(EXPLAIN_CODE_SLASH, ActionConstants.TRIGGER_COSY_EXPLAIN_CODE_GENERATION_ACTION);
            put(GENERATE_TESTCASE_SLASH, ActionConstants.TRIGGER_COSY_TESTCASE_GENERATION_ACTION);
            put(GENERATE_COMMENT_SLASH, ActionConstants.TRIGGER_COSY_CODE_GENERATE_COMMENT_GENERATION_ACTION);
            put(GENERATE_OPTIMIZATION_SLASH, ActionConstants.TRIGGER_COSY_OPTIMIZE_CODE_GENERATION_ACTION);
        }
    };

    /**
     * 生成注释、优化代码的历史消息不用展示引用代码
     */
    public static final List<String> SIMPLE_CODE_RELATED_TASKS = Arrays.asList(
            ChatTaskEnum.CODE_GENERATE_COMMENT.getName(),
            ChatTaskEnum.OPTIMIZE_CODE.getName()
    );

    /**
     * 选中内容问答，只给内容，不给问题的任务
     */
    public static final List<String> QUESTION_OBJECT_TASKS = Arrays.asList(ChatTaskEnum.SEARCH_TITLE_ASK.getName(), ChatTaskEnum.DOCUMENT_TRANSLATE.getName());

    /**
     * Includes HELP_SLASH, which none of the three task maps contain, so a tag from this list
     * cannot always be resolved through them.
     */
    public static final List<String> TASK_TAG_LIST = new ArrayList<>() {
        {
            add(GENERATE_CODE_SLASH);
            add(EXPLAIN_CODE_SLASH);
            add(GENERATE_TESTCASE_SLASH);
            add(GENERATE_COMMENT_SLASH);
            add(GENERATE_OPTIMIZATION_SLASH);
            add(HELP_SLASH);
        }
    };

    public static final List<String> AGENT_TAG_LIST = new ArrayList<>() {
        {
            add(AgentTagEnum.WORKSPACE.getName());
            add(AgentTagEnum.TERMINAL.getName());
            add(AgentTagEnum.LINGMA.getName());
        }
    };

    /**
     * Same "@" plus type string added to KEEP_TAG_AFTER_SEND above.
     */
    public static final List<String> SCOPE_TAG_LIST = new ArrayList<>() {
        {
            add("@" + ChatContextTypeEnum.TEAM_DOCS.getType());
        }
    };

    /**
     * 用于动态添加场景
     */
    public static final Map<String, SuggestPrompt> CUSTOM_SUGGEST_PROMPT_MAP = new HashMap<>();

    // 竖向的位置常量
    /**
     * 相对于系统默认提示语的位置
     * 如果为top,则在系统默认提示语的上方
     * 如果为bottom,则在系统默认提示语的下方
     */
    public static final Map<String, String> CUSTOM_SUGGEST_POSITION = new HashMap<>(){{
        // The key and value constants are declared further down, but they are compile-time
        // constant strings, so their values are already available when this initializer runs. The
        // default placement is bottom.
        put(CUSTOM_SUGGEST_POSITION_KEY_RELATIVE_TO_SYSTEM, CUSTOM_SUGGEST_POSITION_DOWN_TO_SYSTEM);
    }};

    /**
     * The only key this position map is given, pairing with one of the two values below.
     */
    public static final String CUSTOM_SUGGEST_POSITION_KEY_RELATIVE_TO_SYSTEM = "RELATIVE_TO_SYSTEM";

    /**
     * One of the two recognized values: "top" places custom prompts above the system ones, and
     * "bottom" is the default.
     */
    public static final String CUSTOM_SUGGEST_POSITION_TOP_TO_SYSTEM = "top";

    public static final String CUSTOM_SUGGEST_POSITION_DOWN_TO_SYSTEM = "bottom";
}
