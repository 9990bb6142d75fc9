/*
 * Exposes one ChatAskInput, fixed at construction, to IntelliJ's data lookup under the id
 * "ask.input".
 */
package com.tordenix.intellij.qoder.chat.provider;

import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.intellij.openapi.actionSystem.DataProvider;

/**
 * Data provider for ChatAskInput, providing access to the ask input data
 */
public class ChatAskDataProvider implements DataProvider {
    
    public static final String DATA_ID_ASK_INPUT = "ask.input";
    
    private final ChatAskInput chatAskInput;
    
    public ChatAskDataProvider(ChatAskInput chatAskInput) {
        this.chatAskInput = chatAskInput;
    }
    
    @Override
    public ChatAskInput getData(String dataId) {
        // Only an exact match of that id returns the input; any other id, null included, gets
        // null.
        if (DATA_ID_ASK_INPUT.equals(dataId)) {
            return chatAskInput;
        }
        return null;
    }
}
