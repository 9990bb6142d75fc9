/*
 * Chooses the placeholder hint shown in the chat input from its tags or input elements.
 * getPlaceholderByTag ranks tag kinds in a fixed order: workspace, then terminal, then team docs,
 * then any tag starting with "/" or "@". getPlaceholderByElement returns the text area's own
 * placeholder when there are no elements and no hint once any text element exists. Otherwise it
 * looks up the last element's tag text in PLACEHOLDER_MAP.
 */
package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.chat.enums.AgentTagEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.input.ChatInputTextArea;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.ChatInputElement;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class ChatAskTagUtil {
    /**
     * Keys are command names or agent tag names. Map.of rejects duplicate keys, so two equal names
     * would fail class initialisation. The bundle messages are resolved once, when the class
     * loads.
     */
    private static final Map<String ,String> PLACEHOLDER_MAP = Map.of(
            "/explain", CosyBundle.message("chat.input.placeholder.with.explain"),
            "/unittest", CosyBundle.message("chat.input.placeholder.with.unittest"),
            "/comment", CosyBundle.message("chat.input.placeholder.with.comment"),
            "/optimize", CosyBundle.message("chat.input.placeholder.with.optimize"),
            AgentTagEnum.WORKSPACE.getName(), CosyBundle.message("chat.input.placeholder.with.workspace"),
            AgentTagEnum.TERMINAL.getName(), CosyBundle.message("chat.input.placeholder.with.terminal")
    );

    public static String getPlaceholderByTag(List<ChatAskTag> tags) {
        if (CollectionUtils.isEmpty(tags)) {
            return null;
        }
        List<ChatAskTag> workspaceTagList = tags.stream()
                .filter(chatAskTag -> AgentTagEnum.WORKSPACE.getId().equals(chatAskTag.getId()))
                .collect(Collectors.toList());
        List<ChatAskTag> terminalTagList = tags.stream()
                .filter(chatAskTag -> AgentTagEnum.TERMINAL.getId().equals(chatAskTag.getId()))
                .collect(Collectors.toList());
        // substring(1) drops the leading character, so a text of "@x" is compared as "x"; an empty
        // text string would throw StringIndexOutOfBoundsException.
        List<ChatAskTag> teamDocsTagList = tags.stream()
                .filter(chatAskTag -> chatAskTag.getText() != null
                        && ChatContextTypeEnum.TEAM_DOCS.getType().equals(chatAskTag.getText().substring(1)))
                .collect(Collectors.toList());
        List<ChatAskTag> otherTagList = tags.stream()
                .filter(chatAskTag -> chatAskTag.getText() != null
                        && (chatAskTag.getText().startsWith("/") || chatAskTag.getText().startsWith("@")))
                .collect(Collectors.toList());


        // Precedence follows the order of these checks, so a list holding both workspace and
        // terminal tags gets the workspace hint.
        if (CollectionUtils.isNotEmpty(workspaceTagList)) {
            return CosyBundle.message("chat.input.placeholder.with.workspace");
        }
        else if (CollectionUtils.isNotEmpty(terminalTagList)) {
            return CosyBundle.message("chat.input.placeholder.with.terminal");
        }
        else if (CollectionUtils.isNotEmpty(teamDocsTagList)) {
            return CosyBundle.message("chat.input.placeholder.with.team.docs");
        }
        else if (!otherTagList.isEmpty()) {
            return CosyBundle.message("chat.input.placeholder.with.tag");
        }
        return null;
    }

    public static String getPlaceholderByTextArea(ChatInputTextArea textArea) {
        return getPlaceholderByElement(textArea);
    }

    public static String getPlaceholderByElement(ChatInputTextArea textArea) {
        List<ChatInputElement> elements = textArea.getElements();
        if (CollectionUtils.isEmpty(elements)) {
            return textArea.getPlaceholder();
        }
        // Any element typed "text" suppresses the placeholder. Each element's type must be
        // non-null here.
        boolean existTextElement = elements.stream().anyMatch(element -> element.getType().equals("text"));
        if (existTextElement) {
            return null;
        }
        // Only the last element counts, so tags [/explain, /comment] give the comment placeholder.
        // That element's tag must be non-null.
        ChatInputElement lastElement = elements.get(elements.size() - 1);
        String tagName = lastElement.getTag().getText();
        if (PLACEHOLDER_MAP.containsKey(tagName)) {
            return PLACEHOLDER_MAP.get(tagName);
        }
        return null;
    }
}
