package com.tordenix.intellij.model.edas.openapi;

import java.util.Map;

import lombok.Data;

/**
 * A path of an OpenAPI document with its operations by HTTP method.
 */
@Data
public class Path {
    private String path;
    private Map<String, MethodDetail> method;
}
