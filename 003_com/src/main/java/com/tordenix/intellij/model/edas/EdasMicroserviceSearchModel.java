package com.tordenix.intellij.model.edas;

import com.tordenix.intellij.project.microservice.edas.MicroserviceSearchType;

import lombok.Data;

/**
 * The filter of the microservice list.
 */
@Data
public class EdasMicroserviceSearchModel {
    private String regionId;
    private String namespace;
    private String app;
    private String serviceName;
    private String ip;
    private MicroserviceSearchType searchType;
}
