package com.tordenix.intellij.runner.edas.serviceExam.dubbo;

import com.tordenix.intellij.model.edas.EdasDubboInterfaceModel;
import com.tordenix.intellij.model.edas.EdasDubboMethodModel;
import lombok.Data;

/** One Dubbo test call, as read from the dialog. */
@Data
public class ServiceTestDubboContext {
    private String regionId;
    private String namespaceId;
    private String appId;
    private String appName;
    private EdasDubboInterfaceModel interfaceModel;
    private EdasDubboMethodModel methodModel;
    private String url;
    private String body;
    private String attachments;
}
