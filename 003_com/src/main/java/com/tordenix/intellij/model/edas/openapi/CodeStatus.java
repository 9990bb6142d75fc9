package com.tordenix.intellij.model.edas.openapi;

import lombok.AllArgsConstructor;

import lombok.Data;

/**
 * One response of an operation: its description and body schema.
 */
@Data
@AllArgsConstructor
public class CodeStatus {
    private String description;
    private ParameterDetail schema;
}
