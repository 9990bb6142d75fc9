/*
 * Builds the name-keyed maps of suggestion prompts (agents, scope contexts, custom slash commands,
 * welcome and help items) that the chat input offers, adjusting them by session type, the VPC
 * build feature flags and whether the cached login carries an organization id.
 * updateCustomSuggestPrompt rewrites the shared static maps in InputConstants from a server
 * result, and the getAll methods later read those same maps, so what they return depends on
 * whether and when an update ran. The getAll methods merge several maps in a fixed order, so a
 * later map wins on any duplicate key.
 */
package com.tordenix.intellij.cosy.util;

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
import com.tordenix.intellij.qoder.util.LoginUtil;

public class SuggestPromptUtil {

    /**
     * Used only to log failures in updateCustomSuggestPrompt.
     */
    private static Logger logger = Logger.getInstance(SuggestPromptUtil.class);

    // 这些属于静态上下文，可以展开二级面板
    public static List<String> CONTEXT_SUPPORT_DRILL_DOWN = new ArrayList<String>() {
        // The list is an anonymous ArrayList subclass filled in its instance initializer, and
        // ArrayList is Serializable, hence the explicit serial id.
        private static final long serialVersionUID = 2583804104168930708L;

        {
            add(ChatContextTypeEnum.FILE.getType());
            add(ChatContextTypeEnum.GIT_COMMIT.getType());
            add(ChatContextTypeEnum.FOLDER.getType());
            add(ChatContextTypeEnum.RULE.getType());
            add(ChatContextTypeEnum.DATABASE.getType());
        }
    };

    /**
     * Returns true for the five statically listed context types, true for team docs only when the
     * cached auth status has a non-blank org id, and false otherwise; for example, team docs with
     * a blank org id gives false.
     */
    public static boolean isSupportDrillDown(Project project, String contextType) {
        if (CONTEXT_SUPPORT_DRILL_DOWN.contains(contextType)) {
            return true;
        }
        if (ChatContextTypeEnum.TEAM_DOCS.getType().equals(contextType)) {
            // The returned status is dereferenced directly, so this path requires a non-null
            // result.
            AuthStatus authStatus = LoginUtil.getAuthStatusCacheFirst(project);
            return org.apache.commons.lang3.StringUtils.isNotBlank(authStatus.getOrgId());
        }
        return false;
    }

    /**
     * Returns an empty map for developer, assistant and inline sessions; otherwise the agent set
     * depends on the VPC build feature.
     */
    public static Map<String, SuggestPrompt> getAgentSuggestPrompt (Project project, String sessionType) {
        // 当前chat中不支持这3个Agent
        if (SessionTypeEnum.DEVELOPER.getType().equals(sessionType)
                || SessionTypeEnum.ASSISTANT.getType().equals(sessionType)
                || SessionTypeEnum.INLINE.getType().equals(sessionType)) {
            return Collections.emptyMap();
        }
        if (!CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            // Without VPC the shared constant map itself is returned, so callers must copy rather
            // than modify it.
            return InputConstants.AGENT_SUGGEST_PROMPT_MAP;
        }

        List<String> features = new ArrayList<>();
        // The empty list is the default for a missing key; the isNotEmpty check below also covers
        // a null result.
        features = CosyConfig.getFeature(BuildFeature.VPC_ENABLED_FEATURES.getKey(), features);
        // VPC
        Map<String, SuggestPrompt> agentMap = new HashMap<>(InputConstants.AGENT_SUGGEST_PROMPT_MAP_FOR_VPC);
        if (CollectionUtils.isNotEmpty(features) && features.contains(VpcFeature.FEATURE_WORKSPACE.getFeature())) {
            // Uses the fixed key "workspace", replacing any entry already under that key in the
            // copied map.
            agentMap.put(
                    "workspace",
                    new SuggestPrompt(AgentTagEnum.WORKSPACE.getId(), AgentTagEnum.WORKSPACE.getName(), null, "agent")
            );
        }
        return agentMap;
    }

    /**
     * Organization users get the shared scope map unchanged; everyone else gets a rebuilt map in
     * which only the team docs entry is altered.
     */
    public static Map<String, SuggestPrompt> getScopeSuggestPrompt (Project project) {
        AuthStatus authStatus = LoginUtil.getAuthStatusCacheFirst(project);
        if (org.apache.commons.lang3.StringUtils.isNotBlank(authStatus.getOrgId())) {
            return InputConstants.SCOPE_SUGGEST_PROMPT_MAP;
        }
        // LinkedHashMap keeps the iteration order of the shared scope map.
        Map<String, SuggestPrompt> scopeSuggestPromptMap = new LinkedHashMap<>();
        // 为了根据登录状态做定制化处理，这里需要重新生成一下对应的Map map中的对象都是原始对象，会影响到其他地方使用
        for (Map.Entry<String, SuggestPrompt> suggestPromptEntry : InputConstants.SCOPE_SUGGEST_PROMPT_MAP.entrySet()) {
            SuggestPrompt suggestPrompt = new SuggestPrompt(suggestPromptEntry.getValue());
            // For individual users team docs gets a hint, a link text and is disabled, which
            // getAllSuggestPromptOfTag then filters out.
            if (ChatContextTypeEnum.TEAM_DOCS.getType().equals(suggestPromptEntry.getKey())) {
                suggestPrompt.setHint(CosyBundle.message("individual.team.doc.hint"));
                suggestPrompt.setLinkText(CosyBundle.message("individual.team.doc.learn.more"));
                suggestPrompt.setEnabled(false);
            }
            scopeSuggestPromptMap.put(suggestPromptEntry.getKey(), suggestPrompt);
        }
        return scopeSuggestPromptMap;
    }

    /**
     * Welcome items are included only for chat sessions, then agents, then enabled scope entries,
     * then custom commands; each later map overwrites matching keys, so a custom command wins over
     * a scope entry with the same name.
     */
    public static Map<String, SuggestPrompt> getAllSuggestPromptOfTag(Project project, String sessionType) {
        Map<String, SuggestPrompt> allSuggestPromptMap = new HashMap<>();
        if (SessionTypeEnum.CHAT.getType().equals(sessionType)) {
            allSuggestPromptMap.putAll(InputConstants.WELCOMING_SUGGEST_PROMPT_MAP);
        }
        allSuggestPromptMap.putAll(getAgentSuggestPrompt(project, sessionType));
        for (Map.Entry<String, SuggestPrompt> scopeSuggestPromptEntry : getScopeSuggestPrompt(project).entrySet()) {
            if (scopeSuggestPromptEntry.getValue().isEnabled()) {
                allSuggestPromptMap.put(scopeSuggestPromptEntry.getKey(), scopeSuggestPromptEntry.getValue());
            }
        }
        allSuggestPromptMap.putAll(InputConstants.CUSTOM_SUGGEST_PROMPT_MAP);
        return allSuggestPromptMap;
    }

    /**
     * Unlike the tag variant, every group is merged regardless of session type or enabled state,
     * and new-task entries, merged last, win on any duplicate key.
     */
    public static Map<String, SuggestPrompt> getAllSuggestPrompt(Project project, String sessionType) {
        Map<String, SuggestPrompt> allSuggestPromptMap = new HashMap<>();

        allSuggestPromptMap.putAll(InputConstants.WELCOMING_SUGGEST_PROMPT_MAP);
        allSuggestPromptMap.putAll(InputConstants.CONTEXT_SUGGEST_PROMPT_MAP);
        allSuggestPromptMap.putAll(InputConstants.WELCOMING_HELP_MAP);
        // 调整后的Agent 数据(根据VPC特性做判别)
        allSuggestPromptMap.putAll(getAgentSuggestPrompt(project, sessionType));
        allSuggestPromptMap.putAll(getScopeSuggestPrompt(project));
        allSuggestPromptMap.putAll(InputConstants.CUSTOM_SUGGEST_PROMPT_MAP);
        allSuggestPromptMap.putAll(InputConstants.NEW_TASK_SUGGEST_PROMPT_MAP);

        return allSuggestPromptMap;
    }

    /**
     * 更新自定义命令
     */
    public static Map<String, SuggestPrompt> updateCustomSuggestPrompt(Project project, CustomCommandGetResult customCommandGetResult) {
        // Any exception is only logged, so the shared maps can be left half updated, for example
        // custom commands replaced but scope contexts not.
        try {
            List<CustomCommand> customCommands = customCommandGetResult.getCommands();
            List<CustomContext> customContexts = customCommandGetResult.getContextProviders();
            String positionRelativeToSystem = customCommandGetResult.getCommandShowPosition();
            // A blank position leaves the previously stored position in place.
            if (org.apache.commons.lang3.StringUtils.isNotBlank(positionRelativeToSystem)) {
                InputConstants.CUSTOM_SUGGEST_POSITION.put("RELATIVE_TO_SYSTEM", positionRelativeToSystem);
            }
            // Both null and non-null command lists clear the old entries; with a list, each
            // command is keyed by name, so a later duplicate name overwrites an earlier one.
            if (customCommands != null) {
                InputConstants.CUSTOM_SUGGEST_PROMPT_MAP.clear();
                for (CustomCommand customCommand : customCommands) {
                    // The display text is the name prefixed with "/", for example "review" becomes
                    // "/review", while the identifier becomes the prompt id.
                    SuggestPrompt suggestPrompt = new SuggestPrompt(customCommand.getIdentifier(),
                            "/" + customCommand.getName(),
                            customCommand.getDisplayName(),
                            customCommand.getName(),
                            null,
                            "task",
                            false);
                    suggestPrompt.setRequiredContextItems(customCommand.getRequiredContextItems());
                    suggestPrompt.setRequiredContextProviders(customCommand.getRequiredContextProviders());
                    suggestPrompt.setNeedClearContext(customCommand.getNeedClearContext());
                    suggestPrompt.setTaskDefinitionType(TaskDefinitionTypeEnum.CUSTOM_COMMAND.getType());
                    InputConstants.CUSTOM_SUGGEST_PROMPT_MAP.put(customCommand.getName(), suggestPrompt);
                }
            } else {
                InputConstants.CUSTOM_SUGGEST_PROMPT_MAP.clear();
            }
            // 处理上下文
            Map<String, SuggestPrompt> newScopeMap = buildScopeSuggestPromptMap(project, customContexts);
            InputConstants.SCOPE_SUGGEST_PROMPT_MAP.clear();
            InputConstants.SCOPE_SUGGEST_PROMPT_MAP.putAll(newScopeMap);
        } catch (Exception e) {
            logger.error("updateCustomSuggestPrompt error", e);
        }
        // Returns the shared map itself, not a copy, including after a caught failure.
        return InputConstants.CUSTOM_SUGGEST_PROMPT_MAP;
    }

    /**
     * Each context becomes a prompt labelled "@" plus its name, keyed by name in server order,
     * with drill-down decided by isSupportDrillDown; a null list yields an empty map.
     */
    private static Map<String, SuggestPrompt> buildScopeSuggestPromptMap(Project project, List<CustomContext> customContexts) {
        Map<String, SuggestPrompt> result  = new LinkedHashMap<>();
        if (customContexts == null) {
            return result;
        }
        for (CustomContext customContext : customContexts) {
            boolean drillDownEnable = isSupportDrillDown(project, customContext.getName());
            SuggestPrompt suggestPrompt =  new SuggestPrompt(customContext.getIdentifier(),
                    "@" + customContext.getName(),
                    customContext.getDisplayName(),
                    customContext.getName(),
                    null,
                    "context",
                    drillDownEnable);
            suggestPrompt.setComponentType(customContext.getComponentType());
            suggestPrompt.setSourceType(customContext.getSourceType());
            // A fresh extra map per prompt, so entries never share the contextType value holder.
            Map<String , Object> extra = new HashMap<>();
            extra.put("contextType", customContext.getName());
            suggestPrompt.setExtra(extra);
            // 这里需要放自定义的
            result.put(customContext.getName(), suggestPrompt);
        }
        return result;
    }

    /**
     * Builds a fixed two-entry list of system contexts, a general one followed by a combo-box one.
     */
    private static List<CustomContext> mockGitContext() {
        List<CustomContext> customContexts = new ArrayList<>();
        CustomContext gitDiffContext = new CustomContext("codeChanges", "", "11111gitDiff", "general", "system");
        CustomContext gitCommitContext = new CustomContext("gitCommit", "", "22222gitCommit", "comboBox", "system");
        customContexts.add(gitDiffContext);
        customContexts.add(gitCommitContext);
        return customContexts;
    }
}
