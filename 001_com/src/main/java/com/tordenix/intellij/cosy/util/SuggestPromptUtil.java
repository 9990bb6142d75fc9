/*
 * Builds the maps of suggestion prompts (welcoming entries, agent tags, scope contexts, custom
 * slash commands) that the chat input offers, keyed by name or context type. The two merge methods
 * combine shared static maps held in InputConstants with maps computed on each call from the
 * cached login status, build features and the project's TaskService. updateCustomSuggestPrompt
 * rewrites the shared custom-command and scope maps, so later merges see whatever the most recent
 * update cached. Merges use putAll into one map, so when keys collide the source added last wins.
 */
package com.tordenix.intellij.cosy.util;

import com.tordenix.intellij.cosy.chat.context.TaskContextRefProvider;
import com.tordenix.intellij.qoder.chat.enums.AgentTagEnum;
import com.tordenix.intellij.qoder.chat.enums.TaskDefinitionTypeEnum;
import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.common.VpcFeature;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.CustomCommand;
import com.tordenix.intellij.qoder.core.lsp.model.model.CustomContext;
import com.tordenix.intellij.qoder.core.lsp.model.params.CustomCommandGetResult;
import com.tordenix.intellij.cosy.ide.tasks.TaskService;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import com.tordenix.intellij.qoder.util.LoginUtil;

public class SuggestPromptUtil {
    private static Logger logger = Logger.getInstance(SuggestPromptUtil.class);

    /**
     * Context types that always allow drill-down; TEAM_DOCS is not listed because
     * isSupportDrillDown decides it from the user's organization.
     */
    public static List<String> CONTEXT_SUPPORT_DRILL_DOWN = new ArrayList<String>() {
        private static final long serialVersionUID = 2583804104168930708L;
        {
            add(ChatContextTypeEnum.FILE.getType());
            add(ChatContextTypeEnum.GIT_COMMIT.getType());
            add(ChatContextTypeEnum.FOLDER.getType());
            add(ChatContextTypeEnum.RULE.getType());
            add(ChatContextTypeEnum.DATABASE.getType());
            add(ChatContextTypeEnum.TASK.getType());
        }
    };

    /**
     * Listed types return true at once; TEAM_DOCS returns true only when the cached auth status
     * has a non-blank org id, so a team-docs context for a user with no organization returns
     * false; every other type returns false.
     */
    public static boolean isSupportDrillDown(Project project, String contextType) {
        if (CONTEXT_SUPPORT_DRILL_DOWN.contains(contextType)) {
            return true;
        }
        if (ChatContextTypeEnum.TEAM_DOCS.getType().equals(contextType)) {
            AuthStatus authStatus = LoginUtil.getAuthStatusCacheFirst(project);
            return StringUtils.isNotBlank(authStatus.getOrgId());
        }
        return false;
    }

    /**
     * Agent prompts are returned only for session types other than DEVELOPER, ASSISTANT and
     * INLINE, which get an empty map. Without the VPC build feature the shared
     * AGENT_SUGGEST_PROMPT_MAP instance itself is returned, not a new map.
     */
    public static Map<String, SuggestPrompt> getAgentSuggestPrompt(Project project, String sessionType) {
        if (!SessionTypeEnum.DEVELOPER.getType().equals(sessionType)
                && !SessionTypeEnum.ASSISTANT.getType().equals(sessionType)
                && !SessionTypeEnum.INLINE.getType().equals(sessionType)) {
            if (!CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
                return InputConstants.AGENT_SUGGEST_PROMPT_MAP;
            }

            List<String> features = new ArrayList<>();
            // The empty list is only the default for an absent feature key;
            // CollectionUtils.isNotEmpty below also covers a null result.
            features = CosyConfig.getFeature(BuildFeature.VPC_ENABLED_FEATURES.getKey(), features);
            // A new HashMap is filled from the VPC map, so adding the workspace entry leaves the
            // shared map unchanged.
            Map<String, SuggestPrompt> agentMap = new HashMap<>(InputConstants.AGENT_SUGGEST_PROMPT_MAP_FOR_VPC);
            if (CollectionUtils.isNotEmpty(features) && features.contains(VpcFeature.FEATURE_WORKSPACE.getFeature())) {
                agentMap.put("workspace", new SuggestPrompt(AgentTagEnum.WORKSPACE.getId(),
                        AgentTagEnum.WORKSPACE.getName(), null, "agent"));
            }
            return agentMap;
        }

        return Collections.emptyMap();
    }

    /**
     * The LinkedHashMap keeps the iteration order of SCOPE_SUGGEST_PROMPT_MAP. With an org id the
     * shared entries are added as they are; without one each entry is rebuilt through
     * SuggestPrompt's constructor before the team-docs entry is altered.
     */
    public static Map<String, SuggestPrompt> getScopeSuggestPrompt(Project project) {
        // 检查“团队文档”是不是禁用
        AuthStatus authStatus = LoginUtil.getAuthStatusCacheFirst(project);
        Map<String, SuggestPrompt> scopeSuggestPromptMap = new LinkedHashMap<>();
        if (StringUtils.isNotBlank(authStatus.getOrgId())) {
            scopeSuggestPromptMap.putAll(InputConstants.SCOPE_SUGGEST_PROMPT_MAP);
        }
        else {
            for (Map.Entry<String, SuggestPrompt> suggestPromptEntry : InputConstants.SCOPE_SUGGEST_PROMPT_MAP.entrySet()) {
                SuggestPrompt suggestPrompt = new SuggestPrompt(suggestPromptEntry.getValue());
                if (ChatContextTypeEnum.TEAM_DOCS.getType().equals(suggestPromptEntry.getKey())) {
                    suggestPrompt.setHint(CosyBundle.message("individual.team.doc.hint"));
                    suggestPrompt.setLinkText(CosyBundle.message("individual.team.doc.learn.more"));
                    // The team-docs entry stays in the map, disabled, with a hint and a learn-more
                    // link; getAllSuggestPromptOfTag later drops disabled entries, while
                    // getAllSuggestPrompt keeps them.
                    suggestPrompt.setEnabled(false);
                }
                scopeSuggestPromptMap.put(suggestPromptEntry.getKey(), suggestPrompt);
            }
        }

        // 任务是否禁用
        if (PluginUtil.tasksSupported()) {
            // The TASK entry is added only when tasks are supported, the project has a TaskService
            // and it reports tasks as available; it replaces any TASK entry copied from the cached
            // scope map.
            TaskService taskService = project.getService(TaskService.class);
            if (taskService != null && taskService.isTasksAvailable()) {
                scopeSuggestPromptMap.put(ChatContextTypeEnum.TASK.getType(), TaskContextRefProvider.createTaskReferPrompt());
            }
        }
        return scopeSuggestPromptMap;
    }

    /**
     * Sources are applied in a fixed order: welcoming tags (CHAT sessions only), agent tags,
     * enabled scope entries, then custom commands, so a custom command whose name equals an
     * earlier key replaces that entry.
     */
    public static Map<String, SuggestPrompt> getAllSuggestPromptOfTag(Project project, String sessionType) {
        Map<String, SuggestPrompt> allSuggestPromptMap = new HashMap<>();
        // 欢迎语tag
        if (SessionTypeEnum.CHAT.getType().equals(sessionType)) {
            allSuggestPromptMap.putAll(InputConstants.WELCOMING_SUGGEST_PROMPT_MAP);
        }

        allSuggestPromptMap.putAll(getAgentSuggestPrompt(project, sessionType));

        // 过滤context中不可用的suggestPrompt
        Map<String, SuggestPrompt> scopeSuggestPromptMap = getScopeSuggestPrompt(project);
        for (Map.Entry<String, SuggestPrompt> scopeSuggestPromptEntry : scopeSuggestPromptMap.entrySet()) {
            // Disabled scope entries are skipped, for example team docs for a user without an
            // organization.
            if (scopeSuggestPromptEntry.getValue().isEnabled()) {
                allSuggestPromptMap.put(scopeSuggestPromptEntry.getKey(), scopeSuggestPromptEntry.getValue());
            }
        }
        allSuggestPromptMap.putAll(InputConstants.CUSTOM_SUGGEST_PROMPT_MAP);

        return allSuggestPromptMap;
    }

    /**
     * Unlike the tag variant, every source is merged for any session type, disabled scope entries
     * included. The new-task map goes last, so its keys override the same keys from all earlier
     * maps.
     */
    public static Map<String, SuggestPrompt> getAllSuggestPrompt(Project project, String sessionType) {
        Map<String, SuggestPrompt> allSuggestPromptMap = new HashMap<>();
        allSuggestPromptMap.putAll(InputConstants.WELCOMING_SUGGEST_PROMPT_MAP);
        allSuggestPromptMap.putAll(InputConstants.CONTEXT_SUGGEST_PROMPT_MAP);
        allSuggestPromptMap.putAll(InputConstants.WELCOMING_HELP_MAP);
        allSuggestPromptMap.putAll(getAgentSuggestPrompt(project, sessionType));
        allSuggestPromptMap.putAll(getScopeSuggestPrompt(project));
        allSuggestPromptMap.putAll(InputConstants.CUSTOM_SUGGEST_PROMPT_MAP);
        allSuggestPromptMap.putAll(InputConstants.NEW_TASK_SUGGEST_PROMPT_MAP);
        return allSuggestPromptMap;
    }

    /**
     * Replaces the shared custom-command and scope caches from one command result. A blank show
     * position keeps the previously cached one. Any exception is logged and the current custom map
     * is still returned, which may hold only the commands added before the failure.
     */
    public static Map<String, SuggestPrompt> updateCustomSuggestPrompt(Project project,
            CustomCommandGetResult customCommandGetResult) {
        try {
            List<CustomCommand> customCommands = customCommandGetResult.getCommands();
            List<CustomContext> customContexts = customCommandGetResult.getContextProviders();
            String positionRelativeToSystem = customCommandGetResult.getCommandShowPosition();

            // Cache position info
            if (StringUtils.isNotBlank(positionRelativeToSystem)) {
                InputConstants.CUSTOM_SUGGEST_POSITION.put("RELATIVE_TO_SYSTEM", positionRelativeToSystem);
            }

            // Cache custom commands
            if (customCommands != null) {
                InputConstants.CUSTOM_SUGGEST_PROMPT_MAP.clear();
                for (CustomCommand customCommand : customCommands) {
                    // Each command shows as "/" plus its name and is keyed by that name, so of two
                    // commands with the same name only the later one remains.
                    SuggestPrompt suggestPrompt = new SuggestPrompt(
                            customCommand.getIdentifier(),
                            "/" + customCommand.getName(),
                            customCommand.getDisplayName(),
                            customCommand.getName(),
                            null, "task", false
                    );
                    // Capability fields
                    suggestPrompt.setRequiredContextItems(customCommand.getRequiredContextItems());
                    suggestPrompt.setRequiredContextProviders(customCommand.getRequiredContextProviders());
                    suggestPrompt.setNeedClearContext(customCommand.getNeedClearContext());
                    // Tags the prompt as a custom command so it can be told apart from the scope
                    // and agent entries.
                    suggestPrompt.setTaskDefinitionType(TaskDefinitionTypeEnum.CUSTOM_COMMAND.getType());
                    InputConstants.CUSTOM_SUGGEST_PROMPT_MAP.put(customCommand.getName(), suggestPrompt);
                }
            } else {
                InputConstants.CUSTOM_SUGGEST_PROMPT_MAP.clear();
            }
            // Cache scope suggest prompt map
            Map<String, SuggestPrompt> newScopeMap = buildScopeSuggestPromptMap(project, customContexts);
            // The new scope map is built before the shared one is cleared, so an exception while
            // building leaves the old scope entries in place. A null context list builds an empty
            // map and so empties the scope cache.
            InputConstants.SCOPE_SUGGEST_PROMPT_MAP.clear();
            InputConstants.SCOPE_SUGGEST_PROMPT_MAP.putAll(newScopeMap);
        } catch (Exception e) {
            logger.error("updateCustomSuggestPrompt error", e);
        }
        return InputConstants.CUSTOM_SUGGEST_PROMPT_MAP;
    }

    /**
     * Each context becomes an "@" plus name prompt keyed by its name, with drill-down enabled by
     * isSupportDrillDown using the name as the context type. If two contexts share a name, the
     * later one's prompt is stored but the key keeps the position of the first, as a LinkedHashMap
     * does on re-insert.
     */
    private static Map<String, SuggestPrompt> buildScopeSuggestPromptMap(Project project, List<CustomContext> customContexts) {
        Map<String, SuggestPrompt> result = new LinkedHashMap<>();
        if (customContexts == null) {
            return result;
        }
        for (CustomContext customContext : customContexts) {
            boolean drillDownEnable = isSupportDrillDown(project, customContext.getName());
            // Replace slash with @, using name as key
            SuggestPrompt suggestPrompt = new SuggestPrompt(
                    customContext.getIdentifier(),
                    "@" + customContext.getName(),
                    customContext.getDisplayName(),
                    customContext.getName(),
                    null,
                    "context",
                    drillDownEnable
            );

            // Capability fields
            suggestPrompt.setComponentType(customContext.getComponentType());
            suggestPrompt.setSourceType(customContext.getSourceType());
            // The context name is also kept under "contextType" in the prompt's extra map.
            Map<String, Object> extra = new HashMap<>();
            extra.put("contextType", customContext.getName());
            suggestPrompt.setExtra(extra);

            // Use name as key
            result.put(customContext.getName(), suggestPrompt);
        }
        return result;
    }

    /**
     * Returns two fixed git-related contexts, one general and one combo box, both with a system
     * source type, in the form buildScopeSuggestPromptMap accepts.
     */
    private static List<CustomContext> mockGitContext() {
        List<CustomContext> customContexts = new ArrayList<>();
        CustomContext gitDiffContext = new CustomContext("codeChanges", "" , "11111gitDiff", "general", "system");
        CustomContext gitCommitContext = new CustomContext("gitCommit", "" , "22222gitCommit", "comboBox", "system");
        customContexts.add(gitDiffContext);
        customContexts.add(gitCommitContext);
        return customContexts;
    }
}
