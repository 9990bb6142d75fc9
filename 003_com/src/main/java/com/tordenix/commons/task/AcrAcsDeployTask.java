/*
 * Runs one deploy in order: checks the Docker daemon, builds and pushes a single image, then may
 * set it on the workload in Kubernetes. Push credentials come from the user's registry or from a
 * temporary token of the cloud registry, and the cluster config from a given file or from the
 * cloud's container service. Each step logs as it goes, and a failure stops the steps after it.
 */
package com.tordenix.commons.task;

import com.tordenix.commons.cloudnative.AcrService;
import com.tordenix.commons.cloudnative.AcsService;
import com.tordenix.commons.cloudnative.IDockerService;
import com.tordenix.commons.cloudnative.K8sService;
import com.tordenix.commons.cloudnative.model.AcrAcsDeployModel;
import com.tordenix.commons.cloudnative.model.AuthorizationToken;
import com.tordenix.commons.exception.DockerPingException;
import com.tordenix.commons.host.model.DockerRegistry;
import com.tordenix.commons.log.ILog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A container deploy: builds the image of the Dockerfile, pushes it to the registry and, unless
 * only the image is wanted, sets it on the chosen containers of the workload, which rolls its pods.
 */
public class AcrAcsDeployTask {
    private final AcrAcsDeployModel model;
    private final ILog log;

    public AcrAcsDeployTask(AcrAcsDeployModel model, ILog log) {
        this.model = model;
        this.log = log;
    }

    /** The tag: a time stamp for automatic versions, else the one given (latest when none). */
    String tag() {
        if (model.isAutoVersion()) {
            // Fourteen digits, year down to second, so two runs in the same second get the same
            // tag.
            return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        }
        // A blank tag gives "latest" and " v2 " gives "v2".
        return model.getImageTag() == null || model.getImageTag().trim().isEmpty() ? "latest" : model.getImageTag().trim();
    }

    /** The image's repository address: the user's registry's, else the container registry's. */
    String repository() {
        if (model.isCustomRepository()) {
            DockerRegistry registry = model.getDockerRegistry();
            // Address "reg", namespace "team" and repository "web" give "reg/team/web".
            return registry.getAddress() + "/" + model.getAcrNamespace() + "/" + model.getImageRepoName();
        }
        return model.getAcrRegistryAddress();
    }

    public void run() throws Exception {
        IDockerService docker = IDockerService.getInstance(model.getDockerModel(), log);
        try {
            docker.testDockerConnection();
        } catch (Exception e) {
            // A failed ping is wrapped so the caller can tell an unreachable daemon apart before
            // any build starts.
            throw new DockerPingException("cannot reach the Docker daemon: " + e.getMessage(), e);
        }
        // Built once, so build, push and deploy use the same tag even when it is a time stamp.
        String image = repository() + ":" + tag();
        log.info("building image " + image);
        docker.buildImage(model.getContextDirectory(), model.getDockerFilePath(), image);
        log.info("pushing image " + image);
        String digest;
        if (model.isCustomRepository()) {
            digest = docker.pushImage(image, model.getDockerRegistry().getUsername(), model.getDockerRegistry().getPassword());
        } else {
            // The cloud registry takes a temporary user name and token for its region as the
            // login.
            AuthorizationToken token = new AcrService(model.getAk(), model.getSk()).getAuthorizationToken(model.getRepositoryRegionId());
            digest = docker.pushImage(image, token.getTempUserName(), token.getAuthorizationToken());
        }
        log.info("pushed " + image + (digest == null ? "" : " (" + digest + ")"));
        if (model.isOnlyDeployImage()) {
            return;
        }
        File kubeConfig = model.isCustomK8s() ? new File(model.getK8sConfigFilePath())
                : new AcsService(model.getAk(), model.getSk()).getK8sConfigFile(model.getClusterId());
        new K8sService(kubeConfig).updateImage(model.getK8sNamespace(), model.getControllerType(), model.getControllerName(),
                model.getContainers(), image);
        log.info("deployed " + image + " to " + model.getControllerName() + " in " + model.getK8sNamespace());
    }
}
