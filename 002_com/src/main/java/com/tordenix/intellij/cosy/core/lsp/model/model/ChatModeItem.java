/*
 * Wraps a chat mode string as an entry of a pretty list popup and maps it to a localized label
 * from CosyBundle. getModeByDisplayName does the reverse lookup by comparing a label with the same
 * bundle messages, so the two methods must stay in step.
 */
package com.tordenix.intellij.cosy.core.lsp.model.model;

import com.tordenix.intellij.cosy.common.CosyConfig;
import com.tordenix.intellij.cosy.ui.search.component.PrettyListPopup;
import com.tordenix.intellij.cosy.ui.search.enums.ChatMode;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;

import javax.swing.Icon;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@Data
public class ChatModeItem implements PrettyListPopup.PrettyBaseListItem {
    String mode;

    @Override
    public String getDisplayName() {
        // A null mode is shown as the literal text "null" and is not treated as an error.
        if (null == mode) {
            return "null";
        }
        if (ChatMode.MODES.getMode().equals(mode)) {
            return CosyBundle.message("chat.mode.modes");
        }
        if (ChatMode.CHAT.getMode().equals(mode)) {
            return CosyBundle.message("chat.mode.chat");
        }
        if (ChatMode.EDIT.getMode().equals(mode)) {
            return CosyBundle.message("chat.mode.edit");
        }
        // Any non-null mode other than modes, chat or edit falls through to the agent label.
        return CosyBundle.message("chat.mode.agent");
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public String getTooltip() {
        // When Qoder is enabled the tooltip is empty; otherwise the mode is resolved to its
        // ChatMode and that enum's tooltip key is looked up in the bundle.
        return CosyConfig.isQoderEnabled() ? "" : CosyBundle.message(ChatMode.getChatModeByMode(mode).getTooltipKey());
    }

    /**
     * Reverses getDisplayName. A label matching none of the three messages, such as one built
     * under another locale, maps to agent.
     */
    public static String getModeByDisplayName(String displayName) {
        if (null == displayName) {
            return "null";
        }
        if (CosyBundle.message("chat.mode.modes").equals(displayName)) {
            return ChatMode.MODES.getMode();
        }
        if(CosyBundle.message("chat.mode.chat").equals(displayName)){
            return ChatMode.CHAT.getMode();
        }
        if (CosyBundle.message("chat.mode.edit").equals(displayName)){
            return ChatMode.EDIT.getMode();
        }
        return ChatMode.AGENT.getMode();
    }
}
