/*
 * Holds a mutable settings bean whose defaults are disabled, AUTO mode and no code shift; Lombok
 * generates accessors and both constructors.
 */
package com.tordenix.intellij.cosy.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LingmaNesConfig {
    Boolean enabled = false;
    /**
     * Holds the enum constant's name as a plain string, so values map back to SuggestMode by name.
     */
    String suggestMode = SuggestMode.AUTO.name();
    Boolean codeShiftEnabled = false;

    public enum SuggestMode {
        AUTO,
        INLINE,
        SIDE_BY_SIDE
    }
}
