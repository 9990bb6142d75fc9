/*
 * Supplies prompt suggestions for chat sessions by using the base logic with the chat session type
 * and no extra scope filters. Agent prompts come from the chat-session agent map and are narrowed
 * by the query.
 */
package com.tordenix.intellij.qoder.chat.context;

import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.cosy.util.SuggestPromptUtil;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class AIChatProvider extends BaseAgentProvider {

    @Override
    public List<SuggestPrompt> listAllPromptsExceptScope(Project project, String query, boolean historyEmpty) {
        return this.doListAllPromptsExceptScope(project, query, historyEmpty, SessionTypeEnum.CHAT);
    }

    /**
     * A null filter list means only the base's common filters are applied.
     */
    @Override
    public List<SuggestPrompt> listScopePrompts(Project project, String query) {
        return this.doListScopePrompts(project, query, null);
    }

    @Override
    public List<SuggestPrompt> listAgentPrompts(Project project, String query) {
        List<SuggestPrompt> allSuggestPrompt = new ArrayList<>(SuggestPromptUtil.getAgentSuggestPrompt(project, SessionTypeEnum.CHAT.getType()).values());
        // Matches by containment against the lowercased prompt text, using the query exactly as
        // passed in; a null or empty query keeps every agent prompt.
        if (query != null && !query.isEmpty()) {
            allSuggestPrompt = allSuggestPrompt.stream()
                    .filter(suggestPrompt -> suggestPrompt.getText() != null && suggestPrompt.getText().toLowerCase().contains(query))
                    .collect(Collectors.toList());
        }
        return allSuggestPrompt;
    }
}
