/*
 * Supplies the suggestion prompts for the AI developer session. General prompts come from fixed
 * constant maps, and only once the session has history. Scope prompts come from the base helper
 * with the git-commit context type passed as its filter. Agent prompts are not offered.
 */
package com.tordenix.intellij.cosy.chat.context;

import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.cosy.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.cosy.ui.search.model.SuggestPrompt;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class AIDeveloperProvider extends BaseAgentProvider {


    /**
     * Holds only the GIT_COMMIT context type and is handed to the shared scope-prompt helper.
     */
    private final List<String> filters = Collections.singletonList(ChatContextTypeEnum.GIT_COMMIT.getType());

    @Override
    public List<SuggestPrompt> listAllPromptsExceptScope(Project project, String query, boolean historyEmpty) {

        List<SuggestPrompt> allPrompts = new ArrayList<>();
        // With empty history the list stays empty, so nothing is returned whatever the query is.
        // Otherwise the context prompts come first, then the new-task prompts.
        if (!historyEmpty) {
            allPrompts.addAll(InputConstants.CONTEXT_SUGGEST_PROMPT_MAP.values());
            allPrompts.addAll(InputConstants.NEW_TASK_SUGGEST_PROMPT_MAP.values());
        }
        // Matching here is a case-sensitive substring test on the raw text, and prompts with null
        // text are dropped.
        if (query != null && !query.isEmpty()) {
            allPrompts = allPrompts.stream()
                    .filter(suggestPrompt -> suggestPrompt.getText() != null && suggestPrompt.getText().contains(query))
                    .collect(Collectors.toList());
        }
        return allPrompts;
    }

    @Override
    public List<SuggestPrompt> listScopePrompts(Project project, String query) {
        return doListScopePrompts(project, query, filters);
    }

    @Override
    public List<SuggestPrompt> listAgentPrompts(Project project, String query) {
        // An immutable empty list, so this mode never shows agent prompts.
        return List.of();
    }
}
