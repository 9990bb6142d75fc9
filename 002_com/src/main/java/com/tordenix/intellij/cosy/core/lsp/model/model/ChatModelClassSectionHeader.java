/*
 * Describes a heading row in a pretty list popup that cannot be selected. It reports itself as a
 * section header and as disabled, and it stores a bundle key that is resolved to text on each
 * getDisplayName call.
 */
package com.tordenix.intellij.cosy.core.lsp.model.model;

import com.tordenix.intellij.qoder.ui.search.component.PrettyListPopup;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;

import java.util.List;

import javax.swing.Icon;

import lombok.Getter;

/**
 * Section header item of a pretty list popup.
 * Implements PrettyBaseListItem and SectionHeaderConfig interfaces.
 */
public class ChatModelClassSectionHeader implements PrettyListPopup.PrettyBaseListItem, PrettyListPopup.SectionHeaderConfig {

    /**
     * Holds a CosyBundle key, not the visible text.
     */
    @Getter
    private final String displayNameKey;
    @Getter
    private final int leftPadding;
    /**
     * Stays null when either of the shorter constructors is used.
     */
    @Getter
    private final List<String> tags;

    /**
     * Uses the default left padding of 4 and no tags.
     */
    public ChatModelClassSectionHeader(String displayNameKey) {
        this(displayNameKey, 4, null);
    }

    public ChatModelClassSectionHeader(String displayNameKey, int leftPadding) {
        this(displayNameKey, leftPadding, null);
    }

    public ChatModelClassSectionHeader(String displayNameKey, int leftPadding, List<String> tags) {
        this.displayNameKey = displayNameKey;
        this.leftPadding = leftPadding;
        this.tags = tags;
    }

    @Override
    public String getDisplayName() {
        // The lookup runs on every call, so the label follows the bundle's current messages.
        return CosyBundle.message(displayNameKey);
    }

    @Override
    public Icon getIcon() {
        return null;
    }


    @Override
    public boolean isSectionHeader() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
