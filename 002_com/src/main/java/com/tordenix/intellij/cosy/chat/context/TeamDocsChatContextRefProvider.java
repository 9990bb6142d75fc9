/*
 * Offers team knowledge bases as chat-context suggestions. Listing asks the language service for
 * enabled knowledge bases, 30 per page with a 3000 ms timeout, and maps each to a combobox
 * SuggestPrompt. The page counter is shared: listSuggestPrompts restarts at page 1, and
 * getRollingUpdateSuggestPrompts continues from wherever the last call left it. Setup only sets
 * the icon, and clicks do nothing.
 */
package com.tordenix.intellij.cosy.chat.context;

import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.cosy.core.Cosy;
import com.tordenix.intellij.cosy.core.lsp.model.params.KnowledgeBaseInfo;
import com.tordenix.intellij.cosy.core.lsp.model.params.KnowledgeBaseParams;
import com.tordenix.intellij.cosy.core.lsp.model.params.KnowledgeBaseResult;
import com.tordenix.intellij.cosy.core.lsp.model.params.UserInfo;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.cosy.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.cosy.ui.search.enums.ComponentTypeEnum;
import com.tordenix.intellij.cosy.ui.search.model.ChatContextTag;
import com.tordenix.intellij.cosy.ui.search.model.SuggestPrompt;
import com.intellij.openapi.project.Project;

import icons.LingmaIcons;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class TeamDocsChatContextRefProvider implements ChatContextRefProvider {
    /**
     * The next 1-based page to request. It is mutable instance state, so consecutive calls on one
     * provider instance page forward together.
     */
    private long page = 1;

    @Override
    public void setup(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {
        tagComponent.setIcon(LingmaIcons.TeamDocsGrey16Icon);
    }

    @Override
    public void click(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {

    }

    @Override
    public List<SuggestPrompt> listSuggestPrompts(Project project, String query) {
        // A fresh query restarts paging, so a later rolling update asks for page 2.
        page = 1;
        return doListSuggestPrompts(project, query);
    }

    public List<SuggestPrompt> doListSuggestPrompts(Project project, String query) {
        List<SuggestPrompt> prompts = Collections.emptyList();
        // The page is read and advanced while the params are built, before the call, so a null or
        // failed result still moves to the next page; for example, list, rolling, rolling requests
        // pages 1, 2 and 3. An empty query is sent as null, and every call gets new random request
        // and session ids.
        KnowledgeBaseResult result = Cosy.INSTANCE.getLanguageService(project).getKnowledgeBaseList(KnowledgeBaseParams.builder()
                .requestId(UUID.randomUUID().toString())
                .sessionId(UUID.randomUUID().toString())
                .query(StringUtils.isEmpty(query) ? null : query)
                .state("enable")
                .page((int) page++)
                .pageSize(30)
                .build(), 3000L);
        // A null result or an empty list returns the immutable empty list.
        if (null != result && CollectionUtils.isNotEmpty(result.getList())) {
            prompts = result.getList().stream().map(TeamDocsChatContextRefProvider::getSuggestPrompt).collect(Collectors.toList());
        }
        return prompts;
    }

    public static @NotNull SuggestPrompt getSuggestPrompt(KnowledgeBaseInfo kb) {
        // The creator's nickname becomes the third field, with "" when the knowledge base has no
        // creator.
        SuggestPrompt suggestPrompt = new SuggestPrompt(kb.getId(), kb.getName(), Optional.ofNullable(kb.getCreator()).map(UserInfo::getNickName).orElse(""), ChatContextTypeEnum.TEAM_DOCS.getType(), null, "context", false);
        suggestPrompt.setComponentType(ComponentTypeEnum.COMBOBOX.getType());
        // The context provider is looked up by the team-docs type, and the same type is repeated
        // in extra under "contextType".
        suggestPrompt.setContextProvider(InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.TEAM_DOCS.getType()));
        Map<String, Object> extra = new HashMap<>();
        extra.put("contextType", ChatContextTypeEnum.TEAM_DOCS.getType());
        suggestPrompt.setExtra(extra);
        return suggestPrompt;
    }

    @Override
    public Icon getIconOfSuggestPrompt(Project project, SuggestPrompt suggestPrompt) {
        return LingmaIcons.TeamDocsGrey16Icon;
    }

    @Override
    public void clickFromMarkdownPanel(Project project, ChatContextTag tag, JComponent component) {

    }

    @Override
    public List<SuggestPrompt> getRollingUpdateSuggestPrompts(Project project, String query) {
        // Unlike listSuggestPrompts, this does not reset page, so it fetches the page after the
        // last one requested.
        return doListSuggestPrompts(project, query);
    }
}
