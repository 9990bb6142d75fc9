package com.tordenix.intellij.runner.edas.serviceExam.hsf;

import com.tordenix.intellij.model.edas.EdasHsfInterfaceModel;
import com.tordenix.intellij.model.edas.EdasHsfMethodModel;
import lombok.Data;

/** One HSF test call, as read from the dialog. */
@Data
public class ServiceTestHsfContext {
    private String regionId;
    private String namespaceId;
    private String appId;
    private String appName;
    private EdasHsfInterfaceModel interfaceModel;
    private EdasHsfMethodModel methodModel;
    private String url;
    private String body;
    private String attachments;
}
