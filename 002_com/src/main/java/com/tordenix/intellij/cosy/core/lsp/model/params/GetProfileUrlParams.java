/*
 * Holds request parameters as plain mutable String fields, with no logic of its own; Lombok's
 * @Data generates the getters, setters, equals, hashCode and toString.
 */
package com.tordenix.intellij.cosy.core.lsp.model.params;

import lombok.Data;

/**
 * 获取用户profile入参
 *
 */
@Data
public class GetProfileUrlParams {
    /**
     * Every field is a String with no initializer, so any field a caller never sets stays null.
     */
    private String fontColor;
    private String fontColorGray;
    private String locale;
    private String ideType;
    private String cardBg;
    private String bg;
    private String activeBg;
    private String selectBg;
    private String memoryId;
    private String focusBorder;
    private String inputBg;
    private String scrollbarBg;
    private String scrollbarThumbBg;
    private String mcpListView;
    private String textLinkColor;
    private String widgetBorder;
    private String widgetShadow;
    private String dividerColor;
    private String tabColor;
    private String themeColor;
    private String buttonBg;
    private String buttonTextColor;
    private String buttonHoverColor;
    private String editorBackground;
    private String product;
    private String tooltipBgColor;
    private String tooltipBorderColor;
    private String popupBgColor;
    private String popupBorderColor;
    /**
     * Adding or removing a field also changes the generated accessors, equals and hashCode.
     */
    private String tooltipFontColor;
}
