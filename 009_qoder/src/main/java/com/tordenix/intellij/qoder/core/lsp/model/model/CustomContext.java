/*
 * Holds a context's name, UI display name, identifier, component type and source type, with Lombok
 * accessors.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The all-arguments constructor takes the five fields in declaration order: name, displayName,
 * identifier, componentType, sourceType.
 */
@AllArgsConstructor
@NoArgsConstructor
public class CustomContext {

    /**
     * Values expected in componentType; the setter does not check them.
     */
    public static final String COMPONENT_TYPE_GENERAL = "general";
    public static final String COMPONENT_TYPE_COMBOBOX = "comboBox";

    /**
     * 上下文name
     */
    @Setter
    @Getter
    private String name;

    /**
     * 上下文仅用于ui渲染
     */
    @Setter
    @Getter
    private String displayName;

    /**
     * 唯一标识
     */
    @Setter
    @Getter
    private String identifier;

    /**
     * 上下文组件类型：general、comboBox
     */
    @Setter
    @Getter
    private String componentType;

    /**
     * 上下文来源
     */
    @Setter
    @Getter
    private String sourceType;

}
