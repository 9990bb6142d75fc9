package com.tordenix.intellij.model.edas;

import java.util.List;

import lombok.Data;

/**
 * One page of configurations of the configuration centre; code "OK" on success.
 */
@Data
public class AcmDescribeConfigurationsModel {
    private String code;
    private String message;
    private String requestId;
    private int totalCount;
    private List<AcmConfigurationModel> configurations;
}
