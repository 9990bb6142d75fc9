/*
 * Lombok @Data holder for one operation. Unlike Api, each list here starts null until set, and the
 * responses sit in a ReturnType.
 */
package com.tordenix.intellij.model.edas.openapi;

import java.util.List;

import lombok.Data;

/**
 * An operation of an OpenAPI document.
 */
@Data
public class MethodDetail {
    private List<String> tags;
    private String summary;
    private String operationId;
    private List<String> consumes;
    private List<String> produces;
    private List<ParameterDetail> parameters;
    private ReturnType response;
}
