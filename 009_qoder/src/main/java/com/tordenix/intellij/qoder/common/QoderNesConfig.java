/*
 * Settings bean whose Lombok annotations generate accessors, equality and both constructors; the
 * two flags default to false.
 */
package com.tordenix.intellij.qoder.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class QoderNesConfig {

    Boolean enabled = false;
    /**
     * Kept as the enum constant's name string, defaulting to AUTO.
     */
    String suggestMode = SuggestMode.AUTO.name();

    Boolean codeShiftEnabled = false;

    public enum SuggestMode {
        /**
         * 自动
         */
        AUTO,
        /**
         * inline模式
         */
        INLINE,
        /**
         * sbs模式
         */
        SIDE_BY_SIDE
    }
}
