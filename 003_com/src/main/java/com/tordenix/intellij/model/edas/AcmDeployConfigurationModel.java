package com.tordenix.intellij.model.edas;

import lombok.Data;

/**
 * The answer of the configuration centre to a write of a configuration; code "OK" on success.
 */
@Data
public class AcmDeployConfigurationModel {
    private String code;
    private String message;
    private String requestId;
    private String configuration;
}
