/*
 * Supplies prompt suggestions for assistant sessions, mostly by delegating to the shared base
 * logic with the assistant session type. It changes the history step so an empty history adds
 * nothing, and a non-empty one adds both the context prompts and the new-chat prompts. Terminal
 * and attachment scopes are hidden, and no agent prompts are offered.
 */
package com.tordenix.intellij.qoder.chat.context;

import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AIAssistantProvider extends BaseAgentProvider {

    /**
     * Scope context types removed from this provider's scope list, in addition to the base class's
     * common filters.
     */
    public static final Set<String> FILTER = Set.of(ChatContextTypeEnum.TERMINAL.getType(), ChatContextTypeEnum.ATTACHMENT.getType());

    @Override
    public List<SuggestPrompt> listAllPromptsExceptScope(Project project, String query, boolean historyEmpty) {
        return this.doListAllPromptsExceptScope(project, query, historyEmpty, SessionTypeEnum.ASSISTANT);
    }

    /**
     * Overrides the base hook that doListAllPromptsExceptScope calls; with an empty history the
     * base would add the welcoming help prompts, but this version returns an empty list.
     */
    protected List<SuggestPrompt> getSuggestPromptForHistory(boolean historyEmpty) {
        List<SuggestPrompt> prompts = new ArrayList<>();
        if (!historyEmpty) {
            prompts.addAll(InputConstants.CONTEXT_SUGGEST_PROMPT_MAP.values());
            prompts.addAll(InputConstants.NEW_CHAT_SUGGEST_PROMPT_MAP.values());
        }
        return prompts;
    }

    @Override
    public List<SuggestPrompt> listScopePrompts(Project project, String query) {
        return this.doListScopePrompts(project, query, FILTER);
    }

    @Override
    public List<SuggestPrompt> listAgentPrompts(Project project, String query) {
        return List.of();
    }
}
