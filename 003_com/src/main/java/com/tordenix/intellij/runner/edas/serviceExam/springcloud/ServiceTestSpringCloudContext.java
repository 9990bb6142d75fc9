/*
 * Holds the values of one Spring Cloud test request as read from the dialog. Lombok's @Data
 * generates the getters, setters, equals, hashCode and toString for every field, so the class has
 * no hand-written code.
 */
package com.tordenix.intellij.runner.edas.serviceExam.springcloud;

import com.tordenix.intellij.model.edas.EdasSpringCloudServiceModel;
import lombok.Data;

/** One Spring Cloud test request, as read from the dialog. */
@Data
public class ServiceTestSpringCloudContext {
    private String regionId;
    private String namespaceId;
    private String appId;
    private String appName;
    private EdasSpringCloudServiceModel service;
    private SpringCloudMethod method;
    private String url;
    private String params;
    private String body;
    private String headers;
    private String cookie;
    private SpringCloudContentType contentType;
}
