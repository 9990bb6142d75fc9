/*
 * Mutable bean of display colors, backgrounds, locale and IDE type, with Lombok-generated
 * accessors.
 */
package com.tordenix.intellij.qoder.core.lsp.model.params;

import lombok.Data;

@Data
public class UpdateProfileParams {
    private String fontColor;

    private String fontColorGray;

    private String locale;

    private String ideType;

    private String cardBg;

    private String bg;
}
