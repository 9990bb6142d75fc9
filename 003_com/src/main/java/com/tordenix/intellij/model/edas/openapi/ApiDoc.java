package com.tordenix.intellij.model.edas.openapi;

import java.util.List;

import lombok.Data;

/**
 * An OpenAPI (Swagger 2.0) document: its header, tags, paths and definitions.
 */
@Data
public class ApiDoc {
    private String openApiVersion;
    private DocInfo info;
    private String host;
    private String basePath;
    private List<Tag> tags;
    private List<Path> paths;
    private List<Definition> definitions;
}
