package com.tordenix.intellij.model.edas;

import com.tordenix.intellij.project.microservice.edas.MicroserviceType;
import lombok.Data;

/**
 * A microservice registered by an application (HSF, Dubbo or Spring Cloud).
 */
@Data
public class EdasMicroserviceModel {
    private String serviceName;
    private String version;
    private String group;
    private MicroserviceType type;
    private String appId;
    private String appName;
    private String instanceNum;
}
