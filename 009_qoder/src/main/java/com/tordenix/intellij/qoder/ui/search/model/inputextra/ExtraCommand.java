package com.tordenix.intellij.qoder.ui.search.model.inputextra;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The command a question was asked with (a "/" task): its id, name and the text shown.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ExtraCommand {

    private String identifier;

    private String name;

    private String displayName;
}
