/*
 * A chat tag of type "agent" whose display text repeats its text.
 */
package com.tordenix.intellij.qoder.ui.search.model.tag;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class AgentChatAskTag extends ChatAskTag {

    public AgentChatAskTag(String id, String text) {
        super(id, text, "agent", text);
    }
}
