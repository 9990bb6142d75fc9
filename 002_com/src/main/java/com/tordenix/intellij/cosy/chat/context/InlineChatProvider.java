/*
 * Supplies the prompt lists for the inline chat session by reusing the base agent provider with
 * inline settings. The all-prompts list is the agent suggest prompts for the inline session type,
 * filtered by text. The scope list is built by the base class from a fixed set of context types,
 * and no agent prompts are offered.
 */
package com.tordenix.intellij.cosy.chat.context;

import com.tordenix.intellij.cosy.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.cosy.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.cosy.util.SuggestPromptUtil;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class InlineChatProvider extends BaseAgentProvider {
    /**
     * Ten context type strings handed to the base class's scope listing; Set.of throws at class
     * initialisation if two of them are equal.
     */
    private static final Set<String> FILTERS = Set.of(
            ChatContextTypeEnum.CODE_CHANGES.getType(),
            ChatContextTypeEnum.GIT_COMMIT.getType(),
            ChatContextTypeEnum.CODEBASE.getType(),
            ChatContextTypeEnum.FOLDER.getType(),
            ChatContextTypeEnum.SELECTED_CODE.getType(),
            ChatContextTypeEnum.TEAM_DOCS.getType(),
            ChatContextTypeEnum.IMAGE.getType(),
            ChatContextTypeEnum.TERMINAL.getType(),
            ChatContextTypeEnum.ATTACHMENT.getType(),
            ChatContextTypeEnum.OPEN_FILES.getType()
    );

    @Override
    public List<SuggestPrompt> listAllPromptsExceptScope(Project project, String query, boolean historyEmpty) {
        // historyEmpty lands in the expandFunctionPromptPanel parameter, which the override below
        // does not read.
        return doListAllPromptsExceptScope(project, query, historyEmpty, SessionTypeEnum.INLINE);
    }

    @Override
    public List<SuggestPrompt> listScopePrompts(Project project, String query) {
        return doListScopePrompts(project, query, FILTERS);
    }

    @Override
    public List<SuggestPrompt> listAgentPrompts(Project project, String query) {
        return List.of();
    }

    @Override
    protected List<SuggestPrompt> doListAllPromptsExceptScope(Project project, String query, boolean expandFunctionPromptPanel, SessionTypeEnum currentSessionTab) {
        // The map's values for the session type are copied into a new list, which is returned as
        // is when there is no query.
        List<SuggestPrompt> allPrompts = new ArrayList<>(SuggestPromptUtil.getAgentSuggestPrompt(project, currentSessionTab.getType()).values());
        // Only a non-empty query filters. The match is a case-sensitive substring of the prompt
        // text, and prompts with null text are dropped, so query Test keeps Generate Tests but not
        // generate tests.
        if (query != null && !query.isEmpty()) {
            // 在java进行过滤
            allPrompts = allPrompts.stream()
                    .filter(suggestPrompt -> suggestPrompt.getText() != null && suggestPrompt.getText().contains(query))
                    .collect(Collectors.toList());
        }
        return allPrompts;
    }
}
