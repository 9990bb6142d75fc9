/*
 * Holds one chat mode string as a popup list entry and translates between that string and its
 * localized label. getDisplayName maps known modes to bundle messages, and getModeByDisplayName
 * reverses this by comparing against the same messages, so both must use the same keys for a label
 * to map back to its mode. Any value that matches none of the checks falls through to the agent
 * label or the agent mode.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.ui.search.component.PrettyListPopup;
import com.tordenix.intellij.qoder.ui.search.enums.ChatMode;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;

import javax.swing.Icon;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@AllArgsConstructor
@NoArgsConstructor
@Data
@SuperBuilder
public class ChatModeItem implements PrettyListPopup.PrettyBaseListItem{
    String mode;

    @Override
    public String getDisplayName() {
        // A null mode yields the literal text "null" rather than a localized label.
        if(null == mode)
        {
            return "null";
        }
        else {
            if(ChatMode.MODES.getMode().equals(mode))
            {
                return CosyBundle.message("chat.mode.modes");
            }
            else if(ChatMode.CHAT.getMode().equals(mode))
            {
                return CosyBundle.message("chat.mode.chat");
            }
            else if(ChatMode.EDIT.getMode().equals(mode))
            {
                return CosyBundle.message("chat.mode.edit");
            }
            else {
                // Agent itself and every unrecognized mode end here; for example a mode string
                // "foo" shows the agent label.
                return CosyBundle.message("chat.mode.agent");
            }
        }
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public String getTooltip() {
        // The tooltip is empty when Qoder is enabled; otherwise its bundle key comes from the
        // ChatMode matched by getChatModeByMode.
        return CosyConfig.isQoderEnabled() ? "" : CosyBundle.message(ChatMode.getChatModeByMode(mode).getTooltipKey());
    }

    public static String getModeByDisplayName(String displayName) {
        if(null == displayName)
        {
            return "null";
        }
        else {
            if(CosyBundle.message("chat.mode.modes").equals(displayName))
            {
                return ChatMode.MODES.getMode();
            }
            else if(CosyBundle.message("chat.mode.chat").equals(displayName))
            {
                return ChatMode.CHAT.getMode();
            }
            else if(CosyBundle.message("chat.mode.edit").equals(displayName))
            {
                return ChatMode.EDIT.getMode();
            }
            else {
                return ChatMode.AGENT.getMode();
            }
        }
    }
}
