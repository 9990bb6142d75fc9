/*
 * Lets a project rule file be picked as chat context and reopened from its tag. listSuggestPrompts
 * finds the RULE entry in the scope prompt map and asks the project's language service for
 * matching combo-box items under that entry's id. It turns each item into a RULE-typed suggestion
 * whose extra carries the rule's file path. Tags show a fixed grey rules icon, and a click opens
 * the file path in the editor. Clicks from the markdown panel do nothing.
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
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.intellij.openapi.project.Project;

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
    public void setup(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {
        // Only the icon is set; rule tags have no loading step.
        tagComponent.setIcon(QoderIcons.RulesGrey16Icon);
    }

    @Override
    public void click(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {
        // Blank paths are ignored, so a click on a tag without a file path does nothing.
        String filePath = tag.getFilePath();
        if (StringUtils.isNotBlank(filePath)) {
            EditorUtil.openEditorFile(project, filePath, null, tagComponent);
        }
    }

    @Override
    public List<SuggestPrompt> listSuggestPrompts(Project project, String query) {
        // When the map has no RULE entry, getComboBoxItems returns an empty list and no request is
        // sent.
        SuggestPrompt contextProvider = InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.RULE.getType());
        return getComboBoxItems(project, query, contextProvider).stream()
            .map(comboBoxItem -> getSuggestPrompt(comboBoxItem, contextProvider, project))
            .collect(Collectors.toList());
    }

    @Override
    public Icon getIconOfSuggestPrompt(Project project, SuggestPrompt suggestPrompt) {
        return QoderIcons.RulesGrey16Icon;
    }

    @Override
    public void clickFromMarkdownPanel(Project project, ChatContextTag tag, JComponent component) {
    }

    /**
     * Sends the entry's id, the raw query and a fresh random request id, and passes 3000 as the
     * wait limit to loadComboBoxItems.
     */
    private List<ComboBoxItem> getComboBoxItems(Project project, String query, SuggestPrompt contextProvider) {
        if (contextProvider == null) {
            return Collections.emptyList();
        }
        GetComboBoxItemParams comboBoxItemParams = new GetComboBoxItemParams();
        comboBoxItemParams.setIdentifier(contextProvider.getId());
        comboBoxItemParams.setRequestId(UUID.randomUUID().toString());
        comboBoxItemParams.setQuery(query);

        return Cosy.INSTANCE.getLanguageService(project).loadComboBoxItems(comboBoxItemParams, 3000);
    }

    /**
     * Builds one suggestion from an item. The id is the item's identifier and the label is the
     * last segment of its name. The description is the display name with the project's presentable
     * URL removed, leaving the path relative to the project.
     */
    @NotNull
    public static SuggestPrompt getSuggestPrompt(ComboBoxItem rule, SuggestPrompt contextProvider, Project project) {
        // Pattern.quote keeps a backslash separator from being read as a regex escape. On a '/'
        // system, "rules/a.md" yields "a.md", and a name with no separator yields the whole name.
        String[] split = rule.getName().split(Pattern.quote(File.separator));
        SuggestPrompt suggestPrompt;
        suggestPrompt = new SuggestPrompt(
            rule.getIdentifier(),// 规则文件绝对路径
            split[split.length - 1], // 文件名
            StringUtils.replace(rule.getDisplayName(), project.getPresentableUrl(), ""), // 相对路径
            ChatContextTypeEnum.RULE.getType(),//规则
            null,
            "context",
            false);
        suggestPrompt.setComponentType(ComponentTypeEnum.COMBOBOX.getType());
        suggestPrompt.setContextProvider(contextProvider);
        Map<String, Object> extra = new HashMap<>();
        extra.put("contextType", ChatContextTypeEnum.RULE.getType());
        // The identifier is stored again under "filePath", next to the context type, so the rule's
        // path travels in extra as well as in the id.
        extra.put("filePath", rule.getIdentifier());
        suggestPrompt.setExtra(extra);
        if (suggestPrompt == null) {
            $$$reportNull$$$0(0);
        }
        return suggestPrompt;
    }

    private static void $$$reportNull$$$0(int index) {
        String message = String.format("@NotNull method %s.%s must not return null",
            "com/tordenix/intellij/qoder/chat/context/RuleChatContextRefProvider", "getSuggestPrompt");
        throw new IllegalStateException(message);
    }
}
