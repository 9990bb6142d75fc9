/*
 * Supplies one popup list entry per inline chat mode, turning its mode string into a localized
 * label via the bundle, with no icon.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import com.tordenix.intellij.qoder.ui.search.component.PrettyListPopup;
import com.tordenix.intellij.qoder.ui.search.enums.InlineChatMode;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;

import javax.swing.Icon;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class InlineChatModeItem implements PrettyListPopup.PrettyBaseListItem {
    private String mode;

    @Override
    public String getDisplayName() {
        // A null mode shows the literal text "null" instead of a bundle lookup.
        if (null == mode) {
            return "null";
        }
        // The constant's mode is the receiver of equals here, though mode is already known to be
        // non-null.
        if (InlineChatMode.EDIT_IN_SELECTION.getMode().equals(mode)) {
            return CosyBundle.message("inline.chat.mode.edit.in.selection.no.shortcut");
        } else if (InlineChatMode.EDIT_IN_FILE.getMode().equals(mode)) {
            return CosyBundle.message("inline.chat.mode.edit.in.file.no.shortcut");
        } else {
            return CosyBundle.message("inline.chat.mode.ask.no.shortcut");
        }
    }

    @Override
    public Icon getIcon() {
        return null;
    }
}
