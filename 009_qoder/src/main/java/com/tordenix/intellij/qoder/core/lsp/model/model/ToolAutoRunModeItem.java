package com.tordenix.intellij.qoder.core.lsp.model.model;

import com.tordenix.intellij.qoder.ui.search.component.PrettyListPopup;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;

import javax.swing.Icon;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A tool auto-run mode as an item of the auto-run chooser; its name is the mode's bundle text.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ToolAutoRunModeItem implements PrettyListPopup.PrettyBaseListItem {
    private ToolAutoRunEnum mode;

    @Override
    public String getDisplayName() {
        return mode == null ? "" : CosyBundle.message(mode.getNameKey());
    }

    @Override
    public Icon getIcon() {
        return null;
    }
}
