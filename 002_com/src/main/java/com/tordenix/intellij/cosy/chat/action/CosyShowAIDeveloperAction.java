/*
 * Sends the inherited selection-chat action to the chat tab keyed "AiDeveloper".
 */
package com.tordenix.intellij.cosy.chat.action;

public class CosyShowAIDeveloperAction extends CosySelectionChatAction {
    @Override
    protected String getTargetTab() {
        return "AiDeveloper";
    }
}
