/*
 * Base chat tag with an id, text, type and display text, plus factories that turn raw input or a
 * context tag into a typed subclass. nonContext then checks a tag list against task and agent
 * entries in InputConstants.
 */
package com.tordenix.intellij.qoder.ui.search.model.tag;

import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ChatAskTag {
    String id;
    String text;
    String type;
    String displayText;

    public static ChatAskTag buildTag(String id, String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        if (text.startsWith("/")) {
            return new TaskChatAskTag(id, text);
        }
        if (text.startsWith("@")) {
            return new ScopeChatAskTag(id, text);
        }
        if (text.startsWith("#")) {
            return new ScopeChatAskTag(id, text);
        }
        return null;
    }

    public static ChatAskTag buildTagFromContext(ChatContextTag contextTag) {
        String contextType = ChatContextTag.getContextType(contextTag.getExtra());
        String displayText = contextTag.getText();
        if (ChatContextTypeEnum.FILE.getType().equals(contextType) || ChatContextTypeEnum.IMAGE.getType().equals(contextType)) {
            displayText = "@" + contextTag.getText();
        } else if (ChatContextTypeEnum.SELECTED_CODE.getType().equals(contextType)) {
            displayText = "@" + contextTag.getText() + " " + contextTag.getStatLine() + "-" + contextTag.getEndLine();
        }

        // Makes display text of every other context type start with "@" too, without adding a
        // second one when it is already there.
        if (!displayText.startsWith("@")) {
            displayText = "@" + displayText;
        }
        return ScopeChatAskTag.builder()
                .id(contextTag.getId())
                .text(contextTag.getText())
                .displayText(displayText)
                .contextProvider(contextTag.getContextProvider())
                .componentType(contextTag.getComponentType())
                .extra(contextTag.getExtra())
                .build();
    }


    /**
     * A null list gives false. Otherwise true if any tag is a task whose id is a key of
     * CHAT_TASK_QUERY_MAP, or an agent whose text is in AGENT_NO_CONTEXT_TAG_LIST.
     */
    public static Boolean nonContext(List<ChatAskTag> tags) {
        if (tags == null) {
            return false;
        }
        return tags.stream().anyMatch(chatAskTag -> {
            if ("task".equals(chatAskTag.getType()) && InputConstants.CHAT_TASK_QUERY_MAP.containsKey(chatAskTag.getId())) {
                return true;
            }
            if ("agent".equals(chatAskTag.getType()) && InputConstants.AGENT_NO_CONTEXT_TAG_LIST.contains(chatAskTag.getText())) {
                return true;
            }
            return false;
        });
    }
}
