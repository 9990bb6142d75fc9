/*
 * Stores a chat query's input elements and context tags; Lombok supplies accessors, builder and
 * constructors.
 */
package com.tordenix.intellij.qoder.common;

import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.ChatInputElement;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatRecentQuery {

    private List<ChatInputElement> chatInputElements;

    private List<ChatContextTag> contextTags;

    /**
     * Joins elements in order with no separator: "text" elements add their text, "tag" elements
     * add the tag's display text, and other types are skipped. For example, text "fix " then a tag
     * shown as "Foo.java" gives "fix Foo.java".
     */
    public String getInputString() {
        StringBuilder inputString = new StringBuilder();
        for (ChatInputElement inputElement : chatInputElements) {
            if (inputElement.getType().equals("text")) {
                inputString.append(inputElement.getText());
            } else if (inputElement.getType().equals("tag")) {
                inputString.append(inputElement.getTag().getDisplayText());
            }
        }
        return inputString.toString();
    }
}
