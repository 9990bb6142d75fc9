/*
 * Supplies chat suggestions for assistant sessions, built on the shared agent provider logic. It
 * lists general prompts for the assistant session type. Its scope prompts leave out terminal and
 * attachment entries, and it offers no agent prompts.
 */
package com.tordenix.intellij.cosy.chat.context;

import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.cosy.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.cosy.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.model.SuggestPrompt;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AIAssistantProvider extends BaseAgentProvider {
    /**
     * Immutable set of context names removed from scope suggestions, in addition to the base
     * class's own filter.
     */
    public static final Set<String> FILTER = Set.of(ChatContextTypeEnum.TERMINAL.getType(), ChatContextTypeEnum.ATTACHMENT.getType());

    @Override
    public List<SuggestPrompt> listAllPromptsExceptScope(Project project, String query, boolean historyEmpty) {
        return doListAllPromptsExceptScope(project, query, historyEmpty, SessionTypeEnum.ASSISTANT);
    }

    @Override
    protected List<SuggestPrompt> getSuggestPromptForHistory(boolean historyEmpty) {
        List<SuggestPrompt> prompts = new ArrayList<>();
        // Unlike the base default, an empty history yields no history prompts. Otherwise both
        // context and new-chat suggestions are added, context first.
        if(!historyEmpty) {
            prompts.addAll(InputConstants.CONTEXT_SUGGEST_PROMPT_MAP.values());
            prompts.addAll(InputConstants.NEW_CHAT_SUGGEST_PROMPT_MAP.values());
        }
        return prompts;
    }

    @Override
    public List<SuggestPrompt> listScopePrompts(Project project, String query) {
        return doListScopePrompts(project, query, FILTER);
    }


    @Override
    public List<SuggestPrompt> listAgentPrompts(Project project, String query) {
        // Always an immutable empty list, whatever the query.
        return List.of();
    }
}
