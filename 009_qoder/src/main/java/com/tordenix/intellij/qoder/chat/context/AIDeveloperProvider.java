/*
 * Supplies prompt suggestions for developer sessions without using the base's combined list. Only
 * history-based prompts are offered, and the git commit scope is hidden from the scope list on top
 * of the common filters. No agent prompts are offered.
 */
package com.tordenix.intellij.qoder.chat.context;

import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class AIDeveloperProvider extends BaseAgentProvider {

    private final List<String> filters = Collections.singletonList(ChatContextTypeEnum.GIT_COMMIT.getType());

    /**
     * With an empty history the list stays empty, so the query filter then has nothing to work on;
     * with history it holds the context prompts followed by the new-task prompts.
     */
    @Override
    public List<SuggestPrompt> listAllPromptsExceptScope(Project project, String query, boolean historyEmpty) {
        List<SuggestPrompt> allPrompts = new ArrayList<>();
        if (!historyEmpty) {
            allPrompts.addAll(InputConstants.CONTEXT_SUGGEST_PROMPT_MAP.values());
            allPrompts.addAll(InputConstants.NEW_TASK_SUGGEST_PROMPT_MAP.values());
        }
        // Case-sensitive containment on the raw text, unlike the lowercased matching used for
        // scope prompts.
        if (query != null && !query.isEmpty()) {
            allPrompts = allPrompts.stream()
                    .filter(suggestPrompt -> suggestPrompt.getText() != null && suggestPrompt.getText().contains(query))
                    .collect(Collectors.toList());
        }
        return allPrompts;
    }

    @Override
    public List<SuggestPrompt> listScopePrompts(Project project, String query) {
        return this.doListScopePrompts(project, query, filters);
    }

    @Override
    public List<SuggestPrompt> listAgentPrompts(Project project, String query) {
        return List.of();
    }
}
