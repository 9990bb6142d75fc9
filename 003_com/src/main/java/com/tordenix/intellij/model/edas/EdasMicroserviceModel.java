package com.tordenix.intellij.model.edas;

import lombok.Data;

/**
 * A microservice registered by an application (HSF, Dubbo or Spring Cloud).
 */
@Data
public class EdasMicroserviceModel {
    private String serviceName;
    private String version;
    private String group;
    private String type;
    private String appId;
    private String appName;
    private int instanceNum;
}
