package com.tordenix.intellij.qoder.core.lsp.model.model;

import com.tordenix.intellij.qoder.ui.search.component.PrettyListPopup;

import javax.swing.Icon;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A chat model as the language server lists it, shown as an item of the model chooser.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatModelItem implements PrettyListPopup.PrettyBaseListItem {
    private String key;
    private String displayName;
    private String source;
    private String model;
    private Boolean enable;
    private String format;
    private Boolean isVl;
    private Boolean isReasoning;
    private String baseUrl;

    @Override
    public Icon getIcon() {
        return null;
    }
}
