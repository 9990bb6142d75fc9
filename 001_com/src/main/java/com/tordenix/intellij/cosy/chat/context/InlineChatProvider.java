/*
 * Supplies narrower suggestion lists for inline chat. Its override of doListAllPromptsExceptScope
 * returns only agent prompts for the INLINE session type, so custom, welcoming, history and
 * slash-command prompts never appear. Scope prompts pass through the base filtering with FILTERS
 * added to the common exclusion. Agent prompts are always an empty list.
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

    // 一些tab不需要的配置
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
            ChatContextTypeEnum.OPEN_FILES.getType(),
            ChatContextTypeEnum.TASK.getType()
    );


    @Override
    public List<SuggestPrompt> listAllPromptsExceptScope(Project project, String query, boolean historyEmpty) {
        return doListAllPromptsExceptScope(project, query, historyEmpty, SessionTypeEnum.INLINE);
    }

    @Override
    public List<SuggestPrompt> listScopePrompts(Project project, String query) {
        return doListScopePrompts(project, query, FILTERS);
    }

    @Override
    public List<SuggestPrompt> listAgentPrompts(Project project, String query) {
        // List.of() is immutable, so callers cannot add to the returned list.
        return List.of();
    }

    @Override
    protected List<SuggestPrompt> doListAllPromptsExceptScope(Project project, String query, boolean historyEmpty, SessionTypeEnum sessionTypeEnum) {
        // The agent prompt values are copied into a new list, so filtering never touches the map
        // that SuggestPromptUtil returns.
        List<SuggestPrompt> allPrompts = new ArrayList<>(SuggestPromptUtil.getAgentSuggestPrompt(project, sessionTypeEnum.getType()).values());
        // Uses the same case-sensitive substring match as the base class, and a null or empty
        // query returns every agent prompt.
        if (query != null && !query.isEmpty()) {
            allPrompts = allPrompts.stream()
                    .filter(suggestPrompt -> suggestPrompt.getText() != null
                            && suggestPrompt.getText().contains(query)).collect(Collectors.toList());
        }
        return allPrompts;
    }
}
