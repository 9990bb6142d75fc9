/*
 * Task-typed chat tag made by buildTag for "/" input; display text repeats the text.
 */
package com.tordenix.intellij.qoder.ui.search.model.tag;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class TaskChatAskTag extends ChatAskTag {

    public TaskChatAskTag(String id, String text) {
        super(id, text, "task", text);
    }
}
