/*
 * Supplies the suggestion lists for inline chat sessions. General prompts are the agent prompts
 * registered for the INLINE session type, optionally narrowed by the query. Scope prompts go to
 * the base class with one fixed set of context types, and agent prompts are always an empty list.
 */
package com.tordenix.intellij.qoder.chat.context;

import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.cosy.util.SuggestPromptUtil;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class InlineChatProvider extends BaseAgentProvider {
    // 传给 doListScopePrompts 的上下文类型过滤集合
    private static final Set<String> FILTERS = Set.of(
        ChatContextTypeEnum.CODE_CHANGES.getType(),
        ChatContextTypeEnum.GIT_COMMIT.getType(),
        ChatContextTypeEnum.CODEBASE.getType(),
        ChatContextTypeEnum.FOLDER.getType(),
        ChatContextTypeEnum.SELECTED_CODE.getType(),
        ChatContextTypeEnum.TEAM_DOCS.getType(),
        ChatContextTypeEnum.IMAGE.getType(),
        ChatContextTypeEnum.TERMINAL.getType(),
        ChatContextTypeEnum.ATTACHMENT.getType()
    );

    @Override
    public List<SuggestPrompt> listAllPromptsExceptScope(Project project, String query, boolean historyEmpty) {
        return doListAllPromptsExceptScope(project, query, historyEmpty, SessionTypeEnum.INLINE);
    }

    /**
     * The same fixed type set is passed on every call; how it is applied is decided by
     * doListScopePrompts.
     */
    @Override
    public List<SuggestPrompt> listScopePrompts(Project project, String query) {
        return doListScopePrompts(project, query, FILTERS);
    }

    /**
     * Inline sessions offer no agent suggestions; List.of() returns an immutable empty list.
     */
    @Override
    public List<SuggestPrompt> listAgentPrompts(Project project, String query) {
        return List.of();
    }

    @Override
    protected List<SuggestPrompt> doListAllPromptsExceptScope(
        Project project,
        String query,
        boolean historyEmpty,
        SessionTypeEnum sessionTypeEnum
    ) {
        // The map's values are copied into a new ArrayList, so the result is a list of its own and
        // not a view of the map.
        List<SuggestPrompt> allPrompts = new ArrayList<>(SuggestPromptUtil.getAgentSuggestPrompt(project,
            sessionTypeEnum.getType()).values());
        // A null or empty query returns every prompt. Otherwise matching is a case-sensitive
        // substring test that drops prompts with null text, so the query "Fix" keeps "Fix bug" but
        // not "fix bug".
        if (query != null && !query.isEmpty()) {
            allPrompts = allPrompts.stream()
                .filter(suggestPrompt -> suggestPrompt.getText() != null && suggestPrompt.getText().contains(query))
                .collect(Collectors.toList());
        }
        return allPrompts;
    }
}
