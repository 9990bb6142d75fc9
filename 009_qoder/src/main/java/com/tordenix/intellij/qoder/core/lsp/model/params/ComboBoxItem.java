/*
 * One choice in a combo box: an identifier, a name and the text shown to the user.
 */
package com.tordenix.intellij.qoder.core.lsp.model.params;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ComboBoxItem {
    private String identifier;
    private String name;
    private String displayName;
}
