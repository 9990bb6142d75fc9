/*
 * Shared suggestion logic for the agent providers. The general list is built in a fixed order,
 * then filtered by the query. The scope list always drops the DOM element type, then drops any
 * types the caller excludes, and finally applies the query against lowercased text.
 */
package com.tordenix.intellij.qoder.chat.context;

import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.cosy.util.SuggestPromptUtil;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public abstract class BaseAgentProvider implements AgentProvider {

    /**
     * Excluded in every scope list, whatever filters the subclass passes.
     */
    private static final Collection<String> COMMON_FILTERS = Set.of(ChatContextTypeEnum.DOM_ELEMENT.getType());

    /**
     * Builds the list in this order: custom prompts when positioned "top", welcoming prompts when
     * Qoder is disabled, custom prompts when positioned "bottom", agent prompts for the session
     * type, then the history hook. Any other position value, including null, leaves the custom
     * prompts out altogether.
     */
    protected List<SuggestPrompt> doListAllPromptsExceptScope(Project project, String query, boolean historyEmpty, SessionTypeEnum sessionTypeEnum) {
        List<SuggestPrompt> allPrompts = new ArrayList<>();
        String customCommandPosition = InputConstants.CUSTOM_SUGGEST_POSITION.get("RELATIVE_TO_SYSTEM");
        if ("top".equals(customCommandPosition)) {
            allPrompts.addAll(InputConstants.CUSTOM_SUGGEST_PROMPT_MAP.values());
        }
        if (!CosyConfig.isQoderEnabled()) {
            allPrompts.addAll(InputConstants.WELCOMING_SUGGEST_PROMPT_MAP.values());
        }
        if ("bottom".equals(customCommandPosition)) {
            allPrompts.addAll(InputConstants.CUSTOM_SUGGEST_PROMPT_MAP.values());
        }
        allPrompts.addAll(SuggestPromptUtil.getAgentSuggestPrompt(project, sessionTypeEnum.getType()).values());
        allPrompts.addAll(getSuggestPromptForHistory(historyEmpty));
        // Case-sensitive containment match, so "Test" does not match a prompt whose text is "test
        // cases"; a null or empty query returns the unfiltered list.
        if (query != null && !query.isEmpty()) {
            allPrompts = allPrompts.stream()
                    .filter(suggestPrompt -> suggestPrompt.getText() != null &&  suggestPrompt.getText().contains(query))
                    .collect(Collectors.toList());
        }
        return allPrompts;
    }

    /**
     * Hook for subclasses: an empty history gives the welcoming help prompts, otherwise the
     * context prompts are given.
     */
    protected Collection<SuggestPrompt> getSuggestPromptForHistory(boolean historyEmpty) {
        return historyEmpty ? InputConstants.WELCOMING_HELP_MAP.values() : InputConstants.CONTEXT_SUGGEST_PROMPT_MAP.values();
    }

    protected List<SuggestPrompt> doListScopePrompts(Project project, String query, Collection<String> filters) {
        List<SuggestPrompt> allSuggestPrompt = SuggestPromptUtil.getScopeSuggestPrompt(project).values().stream().filter(e -> !COMMON_FILTERS.contains(e.getContextName())).collect(Collectors.toList());
        // Null or empty filters skip this step, leaving only the common exclusion.
        if (CollectionUtils.isNotEmpty(filters)) {
            allSuggestPrompt = allSuggestPrompt.stream()
                    .filter(suggestPrompt -> !filters.contains(suggestPrompt.getContextName()))
                    .collect(Collectors.toList());
        }
        // Prompt text is lowercased before matching, but the query is used as given.
        if (query != null && !query.isEmpty()) {
            allSuggestPrompt = allSuggestPrompt.stream()
                    .filter(suggestPrompt -> suggestPrompt.getText() != null && suggestPrompt.getText().toLowerCase().contains(query))
                    .collect(Collectors.toList());
        }
        return allSuggestPrompt;
    }
}
