package com.tordenix.intellij.qoder.ui.search.model.inputextra;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A context item of a question as the server gets it: the provider's id and name, how it was
 * picked, and the item picked.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ExtraContext {

    private String identifier;

    private String name;

    private String componentType;

    private ExtraContextSelectedItem selectedItem;

    private String sourceType;
}
