package com.tordenix.intellij.model.edas.openapi;

import java.util.Map;

import lombok.Data;

/**
 * A model definition of an OpenAPI document.
 */
@Data
public class Definition {
    private String name;
    private String type;
    private String title;
    private Map<String, ParameterDetail> properties;
}
