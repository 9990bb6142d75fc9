package com.tordenix.intellij.model.edas.openapi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

/**
 * A parameter or schema of an OpenAPI document; written to JSON under the OpenAPI names.
 */
@Data
public class ParameterDetail {
    private String name;
    private String in;
    private String description;
    private Boolean required;
    private String type;
    private String format;
    @SerializedName("enum")
    private List<String> enums;
    private ParameterDetail items;
    private ParameterDetail schema;
    private ParameterDetail additionalProperties;
    @SerializedName("$ref")
    private String ref;
}
