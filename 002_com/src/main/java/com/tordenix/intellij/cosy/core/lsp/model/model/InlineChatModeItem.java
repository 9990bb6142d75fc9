/*
 * Popup list entry for an inline chat mode. It turns the mode string into a localized label, using
 * the bundle's no-shortcut message variants, and it shows no icon.
 */
package com.tordenix.intellij.cosy.core.lsp.model.model;

import com.tordenix.intellij.cosy.ui.search.component.PrettyListPopup;
import com.tordenix.intellij.cosy.ui.search.enums.InlineChatMode;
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
public class InlineChatModeItem implements PrettyListPopup.PrettyBaseListItem {
    private String mode;

    @Override
    public String getDisplayName() {
        // A null mode yields the literal text "null" rather than an exception.
        if (null == mode) {
            return "null";
        }
        if (InlineChatMode.EDIT_IN_SELECTION.getMode().equals(mode)) {
            return CosyBundle.message("inline.chat.mode.edit.in.selection.no.shortcut");
        }
        if (InlineChatMode.EDIT_IN_FILE.getMode().equals(mode)) {
            return CosyBundle.message("inline.chat.mode.edit.in.file.no.shortcut");
        }
        // Any non-null mode other than the two edit modes receives the ask label.
        return CosyBundle.message("inline.chat.mode.ask.no.shortcut");
    }

    @Override
    public Icon getIcon() {
        return null;
    }
}
