package com.tordenix.commons.cloudnative.model;

import com.tordenix.commons.host.model.DockerRegistry;

import java.util.List;

import lombok.Data;

/**
 * A container deploy: the image built from a Dockerfile and pushed to a registry (the container
 * registry's address, or a registry of the user's), then, unless only the image is wanted, set on
 * the chosen containers of a workload of a Kubernetes cluster (the container service's, or one of
 * a kube config file).
 */
@Data
public class AcrAcsDeployModel {
    private String ak;
    private String sk;
    private DockerModel dockerModel;
    private boolean customRepository;
    private DockerRegistry dockerRegistry;
    private String acrRegistryAddress;
    private String repositoryRegionId;
    private String acrNamespace;
    private String imageRepoName;
    private String imageTag;
    private boolean autoVersion;
    private String contextDirectory;
    private String dockerFilePath;
    private boolean onlyDeployImage;
    private boolean customK8s;
    private String k8sConfigFilePath;
    private String clusterId;
    private String k8sNamespace;
    private ControllerType controllerType;
    private String controllerName;
    private List<String> containers;
}
