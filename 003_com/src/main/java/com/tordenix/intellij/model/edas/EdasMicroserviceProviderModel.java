package com.tordenix.intellij.model.edas;

import lombok.Data;

/**
 * An instance that provides a microservice.
 */
@Data
public class EdasMicroserviceProviderModel {
    private String ip;
    private String port;
    private EdasMicroserviceModel microservice;
}
