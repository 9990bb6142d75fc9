package com.tordenix.intellij.model.edas.openapi;

import lombok.AllArgsConstructor;

import lombok.Data;

/**
 * A tag of an OpenAPI document (one per controller).
 */
@Data
@AllArgsConstructor
public class Tag {
    private String name;
    private String description;
}
