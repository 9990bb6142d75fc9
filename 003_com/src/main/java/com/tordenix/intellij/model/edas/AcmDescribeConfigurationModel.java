package com.tordenix.intellij.model.edas;

import lombok.Data;

/**
 * The answer of the configuration centre to a query of one configuration; code "OK" on success.
 */
@Data
public class AcmDescribeConfigurationModel {
    private String code;
    private String message;
    private String requestId;
    private EdasMicroConfigurationModel configuration;
}
