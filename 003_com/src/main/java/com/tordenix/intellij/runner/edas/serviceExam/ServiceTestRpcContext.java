package com.tordenix.intellij.runner.edas.serviceExam;

import lombok.Data;

/** One Dubbo or HSF test call, as read from the dialog. */
@Data
public class ServiceTestRpcContext<S, M> {
    private String regionId;
    private String namespaceId;
    private String appId;
    private String appName;
    private S interfaceModel;
    private M methodModel;
    private String url;
    private String body;
    private String attachments;
}
