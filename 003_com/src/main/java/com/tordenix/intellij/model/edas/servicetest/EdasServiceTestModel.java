package com.tordenix.intellij.model.edas.servicetest;

import com.tordenix.intellij.model.edas.EdasAppInstanceModel;
import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasAppPathModel;
import com.tordenix.intellij.model.edas.EdasDubboInterfaceModel;
import com.tordenix.intellij.model.edas.EdasDubboMethodModel;
import com.tordenix.intellij.model.edas.EdasHsfInterfaceModel;
import com.tordenix.intellij.model.edas.EdasHsfMethodModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.model.edas.EdasSpringCloudServiceModel;
import com.tordenix.intellij.runner.edas.serviceExam.ServiceType;
import lombok.Data;

/**
 * What the service test dialog shows, one part a service type, and the tab last used; it is kept
 * between openings and copied (as JSON) into the history.
 */
@Data
public class EdasServiceTestModel {
    private ServiceType currentServiceType;
    private SpringCloudModel springCloudModel;
    private DubboModel dubboModel;
    private HsfModel hsfModel;

    /** The request and the last response of the Spring Cloud tab. */
    @Data
    public static class SpringCloudModel {
        private EdasRegionModel region;
        private EdasNamespaceModel namespace;
        private EdasSpringCloudServiceModel service;
        private boolean useSpecifyProvider;
        private EdasAppModel app;
        private EdasAppInstanceModel instance;
        private EdasAppPathModel path;
        private String method;
        private String url;
        private String params;
        private String body;
        private String contentType;
        private String headers;
        private String cookie;
        private String appId;
        private String reqUrl;
        private String reqHeaders;
        private String respBody;
        private String respHeaders;
        private String respCookie;
        private int statusCode;
        private int size;
        private int cost;
        private long createTime;
        private String traceId;
    }

    /** The request and the last response of a Dubbo or HSF tab. */
    @Data
    public static class RpcModel<S, M> {
        private EdasRegionModel region;
        private EdasNamespaceModel namespace;
        private S service;
        private M method;
        private String body;
        private String attachments;
        private String respBody;
        private long createTime;
    }

    /** The Dubbo tab's part. */
    public static class DubboModel extends RpcModel<EdasDubboInterfaceModel, EdasDubboMethodModel> {
    }

    /** The HSF tab's part. */
    public static class HsfModel extends RpcModel<EdasHsfInterfaceModel, EdasHsfMethodModel> {
    }
}
