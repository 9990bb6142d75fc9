/*
 * Offers enabled team knowledge bases as chat context suggestions, fetched page by page from the
 * project's language service. listSuggestPrompts resets the shared page counter to 1 before
 * fetching, and getRollingUpdateSuggestPrompts fetches the next page without resetting it, so a
 * fresh listing has to come first. Each fetch asks for 30 enabled entries and maps them to
 * TEAM_DOCS suggestions labelled with the base's name and its creator's nickname. Tags show a
 * fixed icon, and clicks do nothing.
 */
package com.tordenix.intellij.qoder.chat.context;

import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.params.KnowledgeBaseInfo;
import com.tordenix.intellij.qoder.core.lsp.model.params.KnowledgeBaseParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.KnowledgeBaseResult;
import com.tordenix.intellij.qoder.core.lsp.model.params.UserInfo;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ComponentTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.intellij.openapi.project.Project;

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
     * The next page to request, starting at 1; each fetch uses up one value whether or not results
     * come back.
     */
    private long page = 1;

    @Override
    public void setup(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {
        tagComponent.setIcon(QoderIcons.TeamDocsGrey16Icon);
    }

    @Override
    public void click(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {

    }

    @Override
    public List<SuggestPrompt> listSuggestPrompts(Project project, String query) {
        // A new listing always starts again from the first page.
        page = 1L;
        return doListSuggestPrompts(project, query);
    }

    /**
     * Returns an immutable empty list when the result is null or has no entries; otherwise it
     * returns the entries mapped in the order the service gave them.
     */
    public List<SuggestPrompt> doListSuggestPrompts(Project project, String query) {
        List<SuggestPrompt> prompts = Collections.emptyList();
        // page++ sends the current value and then advances it, so after a reset the first call
        // asks for page 1 and the next rolling call for page 2. An empty query is sent as null,
        // request and session ids are fresh on each call, and 3000L is passed as the wait limit.
        KnowledgeBaseResult result = Cosy.INSTANCE.getLanguageService(project).getKnowledgeBaseList(
            KnowledgeBaseParams.builder()
                .requestId(UUID.randomUUID().toString())
                .sessionId(UUID.randomUUID().toString())
                .query(StringUtils.isEmpty(query) ? null : query)
                .state("enable")
                .page((int)page++)
                .pageSize(30)
                .build()
            , 3000L);
        if (null != result && CollectionUtils.isNotEmpty(result.getList())) {
            prompts =
                result.getList().stream().map(TeamDocsChatContextRefProvider::getSuggestPrompt).collect(
                    Collectors.toList());
        }
        return prompts;
    }

    /**
     * The id and name are carried over unchanged; a null creator or a null nickname gives an empty
     * description instead of failing.
     */
    @NotNull
    public static SuggestPrompt getSuggestPrompt(KnowledgeBaseInfo kb) {
        SuggestPrompt suggestPrompt;
        suggestPrompt = new SuggestPrompt(
            kb.getId(),// 文档id
            kb.getName(), // 文档标题
            Optional.ofNullable(kb.getCreator()).map(UserInfo::getNickName).orElse(""), // 创建者昵称
            ChatContextTypeEnum.TEAM_DOCS.getType(),//团队文档
            null,
            "context",
            false);
        suggestPrompt.setComponentType(ComponentTypeEnum.COMBOBOX.getType());
        // Links the suggestion to the TEAM_DOCS entry of the scope prompt map, the same entry used
        // as contextProvider elsewhere.
        suggestPrompt.setContextProvider(
            InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.TEAM_DOCS.getType()));
        Map<String, Object> extra = new HashMap<>();
        extra.put("contextType", ChatContextTypeEnum.TEAM_DOCS.getType());
        suggestPrompt.setExtra(extra);
        if (suggestPrompt == null) {
            $$$reportNull$$$0(0);
        }
        return suggestPrompt;
    }

    @Override
    public Icon getIconOfSuggestPrompt(Project project, SuggestPrompt suggestPrompt) {
        return QoderIcons.TeamDocsGrey16Icon;
    }

    @Override
    public void clickFromMarkdownPanel(Project project, ChatContextTag tag, JComponent component) {

    }

    /**
     * Continues from the page after the last fetch using whatever query is given; it does not
     * check that the query matches the one from the previous call.
     */
    @Override
    public List<SuggestPrompt> getRollingUpdateSuggestPrompts(Project project, String query) {
        return doListSuggestPrompts(project, query);
    }

    private static void $$$reportNull$$$0(int index) {
        String message = String.format("@NotNull method %s.%s must not return null",
            "com/tordenix/intellij/qoder/chat/context/TeamDocsChatContextRefProvider", "getSuggestPrompt");
        throw new IllegalStateException(message);
    }
}
