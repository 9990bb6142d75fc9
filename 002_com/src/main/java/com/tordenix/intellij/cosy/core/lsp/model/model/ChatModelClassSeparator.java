/*
 * A disabled popup row with no label that marks itself as a separator and carries top and bottom
 * margins.
 */
package com.tordenix.intellij.cosy.core.lsp.model.model;

import com.tordenix.intellij.qoder.ui.search.component.PrettyListPopup;

import javax.swing.Icon;

import lombok.Getter;

public class ChatModelClassSeparator implements PrettyListPopup.PrettyBaseListItem, PrettyListPopup.SeparatorConfig {

    /**
     * Shared separator with a margin of 4 on each side; its final fields let one instance be
     * reused across lists.
     */
    public static final ChatModelClassSeparator INSTANCE = new ChatModelClassSeparator(4, 4);
    @Getter
    private final int topMargin;
    @Getter
    private final int bottomMargin;

    public ChatModelClassSeparator(int topMargin, int bottomMargin) {
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
    }

    @Override
    public String getDisplayName() {
        // Empty because a separator row draws no text.
        return "";
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public boolean isSeparator() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
