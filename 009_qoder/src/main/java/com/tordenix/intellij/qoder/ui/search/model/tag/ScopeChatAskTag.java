/*
 * A chat tag of type "context" that also keeps the provider, component type and extra map taken
 * from a context tag; only the provider has an accessor pair here.
 */
package com.tordenix.intellij.qoder.ui.search.model.tag;

import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;

import java.util.Map;

import lombok.Builder;
import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ScopeChatAskTag extends ChatAskTag {

    private SuggestPrompt contextProvider;

    private String componentType;

    private Map<String, Object> extra;

    public ScopeChatAskTag(String id, String text) {
        super(id, text, "context", text);
    }

    /**
     * Backs the builder used by buildTagFromContext; unlike the two-argument constructor, display
     * text may differ from text.
     */
    @Builder
    public ScopeChatAskTag(String id, String text, String displayText, SuggestPrompt contextProvider, String componentType, Map<String, Object> extra) {
        super(id, text, "context", displayText);
        this.contextProvider = contextProvider;
        this.componentType = componentType;
        this.extra = extra;
    }

    public SuggestPrompt getContextProvider() {
        return contextProvider;
    }

    public void setContextProvider(SuggestPrompt contextProvider) {
        this.contextProvider = contextProvider;
    }
}
