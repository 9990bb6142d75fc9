/*
 * Lombok @Data holder whose five attribute lists each start empty. Readers can iterate them
 * without a null check unless a setter has stored null.
 */
package com.tordenix.intellij.model.edas.openapi.metadata;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The attributes of a Spring request mapping annotation.
 */
@Data
public class RequestMappingMetadata {
    private List<String> path = new ArrayList<>();
    private List<String> method = new ArrayList<>();
    private List<String> consumes = new ArrayList<>();
    private List<String> produces = new ArrayList<>();
    private List<String> headers = new ArrayList<>();
}
