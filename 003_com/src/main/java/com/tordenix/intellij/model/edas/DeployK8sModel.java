package com.tordenix.intellij.model.edas;

import com.tordenix.intellij.model.BaseDeployModel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The settings of a deploy to an EDAS application on Kubernetes: the target, the artifact or the
 * image to build (context folder and Dockerfile) and push, and the container settings.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class DeployK8sModel extends BaseDeployModel {
    private EdasRegionModel region;
    private EdasNamespaceModel namespace;
    private EdasAppModel app;
    private String deployType;
    private String goals;
    private String targetPath;
    private String artifactPath;
    private String contextDir;
    private String dockerfile;
    private EdasImageModel imageModel = new EdasImageModel();
    private EdasK8sConfModel edasK8sConfModel = new EdasK8sConfModel();
}
