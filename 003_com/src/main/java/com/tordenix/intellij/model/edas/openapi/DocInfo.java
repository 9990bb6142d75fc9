package com.tordenix.intellij.model.edas.openapi;

import lombok.AllArgsConstructor;

import lombok.Data;

/**
 * The info block of an OpenAPI document.
 */
@Data
@AllArgsConstructor
public class DocInfo {
    private String title;
    private String version;
    private String description;
}
