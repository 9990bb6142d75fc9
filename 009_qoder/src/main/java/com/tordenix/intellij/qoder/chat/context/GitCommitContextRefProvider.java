/*
 * Supplies git commit suggestions for chat context by asking the language service for paged
 * combo-box items. listSuggestPrompts resets the page to 1 and fetches the first page. Each
 * getRollingUpdateSuggestPrompts call fetches the next page, because every request uses the
 * current page number and then advances it. Each returned item becomes a SuggestPrompt tied to the
 * GIT_COMMIT provider prompt from the shared scope map. Tags and suggestions always show the
 * commit icon, and clicks do nothing.
 */
package com.tordenix.intellij.qoder.chat.context;

import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.params.ComboBoxItem;
import com.tordenix.intellij.qoder.core.lsp.model.params.GetComboBoxItemParams;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ComponentTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class GitCommitContextRefProvider implements ChatContextRefProvider {

    private static final Logger LOG = Logger.getInstance(GitCommitContextRefProvider.class);

    /**
     * Next page to request, shared by both listing paths. A list call sends page 1, and two
     * rolling updates after it send pages 2 and 3. Without a reset by listSuggestPrompts, rolling
     * updates keep counting from wherever it was left.
     */
    private long page = 1;

    @Override
    public void setup(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {
        tagComponent.setIcon(QoderIcons.CommitIcon);
    }

    @Override
    public void click(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {
        //do nothing
    }

    @Override
    public List<SuggestPrompt> listSuggestPrompts(Project project, String query) {
        page = 1;
        return doListSuggestPrompts(project, query);
    }

    @Override
    public void clickFromMarkdownPanel(Project project, ChatContextTag tag, JComponent component) {

    }

    @NotNull
    private List<SuggestPrompt> doListSuggestPrompts(Project project, String query) {
        SuggestPrompt contextProvider = InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.GIT_COMMIT.getType());
        return getComboBoxItems(project, query, contextProvider).stream()
                .map(comboBoxItem -> getSuggestPrompt(comboBoxItem, contextProvider))
                .collect(Collectors.toList());
    }

    private List<ComboBoxItem> getComboBoxItems(Project project, String query, SuggestPrompt contextProvider) {
        // With no GIT_COMMIT entry in the scope map, no request is sent and the page is not
        // advanced.
        if (contextProvider == null) {
            return Collections.emptyList();
        }
        GetComboBoxItemParams comboBoxItemParams = new GetComboBoxItemParams();
        // The provider prompt's id identifies which combo box to load, and each request gets a
        // fresh random request id.
        comboBoxItemParams.setIdentifier(contextProvider.getId());
        comboBoxItemParams.setRequestId(UUID.randomUUID().toString());
        comboBoxItemParams.setQuery(query);
        // Post-increment: the current page is sent and the field moves on for the next call, even
        // if this request returns nothing.
        comboBoxItemParams.setPage(page++);
        comboBoxItemParams.setPageSize(30L);
        return Cosy.INSTANCE.getLanguageService(project).loadComboBoxItems(comboBoxItemParams, 10 * 1000);
    }

    private SuggestPrompt getSuggestPrompt(ComboBoxItem comboBoxItem, SuggestPrompt gitCommitContextProvider) {
        // The item's identifier, name and display name become the prompt's id, name and
        // description, with no local filtering by query.
        SuggestPrompt suggestPrompt = new SuggestPrompt(comboBoxItem.getIdentifier(), comboBoxItem.getName(),
                comboBoxItem.getDisplayName(), ChatContextTypeEnum.GIT_COMMIT.getType(),
                null, "context", false);
        suggestPrompt.setType("context");
        suggestPrompt.setComponentType(ComponentTypeEnum.COMBOBOX.getType());
        suggestPrompt.setContextProvider(gitCommitContextProvider);
        Map<String, Object> extra = new HashMap<>();
        extra.put("contextType", ChatContextTypeEnum.GIT_COMMIT.getType());
        suggestPrompt.setExtra(extra);
        return suggestPrompt;
    }

    @Override
    public Icon getIconOfSuggestPrompt(Project project, SuggestPrompt suggestPrompt) {
        return QoderIcons.CommitIcon;
    }

    @Override
    public List<SuggestPrompt> getRollingUpdateSuggestPrompts(Project project, String query) {
        return doListSuggestPrompts(project, query);
    }
}
