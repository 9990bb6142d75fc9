package com.tordenix.intellij.model.edas.openapi;

import java.util.Map;

import lombok.Data;

/**
 * The responses of an operation by status code.
 */
@Data
public class ReturnType {
    private Map<String, CodeStatus> details;
}
