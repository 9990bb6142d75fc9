/*
 * Offers rule entries as chat context: suggestions come from the project's language service, and
 * clicking a tag opens the rule file in the editor. listSuggestPrompts looks up the shared
 * rule-scope entry, requests combo box items matching the query, and maps each item through
 * getSuggestPrompt. The tag and each suggestion use the same grey rules icon. Clicks from the
 * markdown panel do nothing.
 */
package com.tordenix.intellij.cosy.chat.context;

import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.cosy.core.Cosy;
import com.tordenix.intellij.cosy.core.lsp.model.params.ComboBoxItem;
import com.tordenix.intellij.cosy.core.lsp.model.params.GetComboBoxItemParams;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.cosy.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.cosy.ui.search.enums.ComponentTypeEnum;
import com.tordenix.intellij.cosy.ui.search.model.ChatContextTag;
import com.tordenix.intellij.cosy.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.cosy.util.EditorUtil;
import com.intellij.openapi.project.Project;

import icons.LingmaIcons;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class RuleChatContextRefProvider implements ChatContextRefProvider {
    @Override
    public void setup(Project project, ChatContextTag chatContextTag, ChatContextTagButton chatContextTagButton) {
        chatContextTagButton.setIcon(LingmaIcons.RulesGrey16Icon);
    }

    @Override
    public void click(Project project, ChatContextTag chatContextTag, ChatContextTagButton chatContextTagButton) {
        String filePath = chatContextTag.getFilePath();
        // Tags with a null or blank file path are ignored.
        if (StringUtils.isNotBlank(filePath)) {
            EditorUtil.openEditorFile(project, filePath, null, chatContextTagButton);
        }
    }

    @Override
    public List<SuggestPrompt> listSuggestPrompts(Project project, String query) {
        // If the rule-scope entry is missing, getComboBoxItems returns an empty list, so no
        // suggestions appear.
        SuggestPrompt contextProvider = InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.RULE.getType());
        List<ComboBoxItem> comboBoxItems = getComboBoxItems(project, query, contextProvider);
        return comboBoxItems.stream().map(f -> getSuggestPrompt(f, contextProvider, project)).collect(Collectors.toList());
    }

    @Override
    public Icon getIconOfSuggestPrompt(Project project, SuggestPrompt suggestPrompt) {
        return LingmaIcons.RulesGrey16Icon;
    }

    @Override
    public void clickFromMarkdownPanel(Project project, ChatContextTag chatContextTag, JComponent component) {
    }

    private List<ComboBoxItem> getComboBoxItems(Project project, String query, SuggestPrompt contextProvider) {
        if (contextProvider == null) {
            return Collections.emptyList();
        }
        // Each request carries the provider id as identifier, a fresh random request id and the
        // raw query.
        GetComboBoxItemParams comboBoxItemParams = new GetComboBoxItemParams();
        comboBoxItemParams.setIdentifier(contextProvider.getId());
        comboBoxItemParams.setRequestId(UUID.randomUUID().toString());
        comboBoxItemParams.setQuery(query);
        return Cosy.INSTANCE.getLanguageService(project).loadComboBoxItems(comboBoxItemParams, 3000);
    }

    @NotNull
    public static SuggestPrompt getSuggestPrompt(ComboBoxItem rule, SuggestPrompt contextProvider, Project project) {
        // The rule name is split on the platform separator, quoted so a Windows backslash is not
        // read as a regex escape, and the last segment becomes the display name. A name with no
        // separator is used whole; on Unix "rules/a.md" gives "a.md".
        String[] split = rule.getName().split(Pattern.quote(File.separator));
        // The hint is the rule's display name with every occurrence of the project's presentable
        // path removed.
        SuggestPrompt suggestPrompt = new SuggestPrompt(rule.getIdentifier(), split[split.length - 1],
                StringUtils.replace(rule.getDisplayName(), project.getPresentableUrl(), ""),
                ChatContextTypeEnum.RULE.getType(),
                null,
                "context",
                false
        );
        suggestPrompt.setComponentType(ComponentTypeEnum.COMBOBOX.getType());
        suggestPrompt.setContextProvider(contextProvider);
        Map<String, Object> extra = new HashMap<>();
        extra.put("contextType", ChatContextTypeEnum.RULE.getType());
        // filePath reuses the rule identifier rather than its name.
        extra.put("filePath", rule.getIdentifier());
        suggestPrompt.setExtra(extra);
        return suggestPrompt;
    }
}
