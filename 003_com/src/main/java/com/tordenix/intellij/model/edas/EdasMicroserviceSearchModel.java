/*
 * Carries the filter values as plain properties; Lombok generates the accessors, equals, hashCode
 * and toString.
 */
package com.tordenix.intellij.model.edas;

import lombok.Data;

/**
 * The filter of the microservice list.
 */
@Data
public class EdasMicroserviceSearchModel {
    private String regionId;
    private String namespace;
    private EdasAppModel app;
    private String serviceName;
    private String ip;
    private String searchType;
}
