/*
 * Supplies the suggestion prompts for the CHAT session. General and scope lists come from the base
 * provider's shared helpers: the first gets the CHAT session type, and the scope list gets no type
 * filter. Agent prompts come from the project's CHAT agent prompt map and can be narrowed by the
 * query.
 */
package com.tordenix.intellij.cosy.chat.context;

import com.tordenix.intellij.cosy.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.cosy.util.SuggestPromptUtil;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class AIChatProvider extends BaseAgentProvider {
    @Override
    public List<SuggestPrompt> listAllPromptsExceptScope(Project project, String query, boolean historyEmpty) {
        return doListAllPromptsExceptScope(project, query, historyEmpty, SessionTypeEnum.CHAT);
    }

    @Override
    public List<SuggestPrompt> listScopePrompts(Project project, String query) {
        return doListScopePrompts(project, query, null);
    }

    @Override
    public List<SuggestPrompt> listAgentPrompts(Project project, String query) {

        // Copies the map's values into a new list, so the filter below can replace the list
        // without touching the map.
        List<SuggestPrompt> allSuggestPrompt = new ArrayList<>(SuggestPromptUtil.getAgentSuggestPrompt(project, SessionTypeEnum.CHAT.getType()).values());
        // A null or empty query returns every agent prompt. Otherwise prompts with null text are
        // dropped, and the rest are kept when their lowercased text contains the query.
        if (query != null && !query.isEmpty()) {
            allSuggestPrompt = allSuggestPrompt.stream()
                    .filter(suggestPrompt -> suggestPrompt.getText() != null && suggestPrompt.getText().toLowerCase().contains(query))
                    .collect(Collectors.toList());
        }
        return allSuggestPrompt;
    }
}
