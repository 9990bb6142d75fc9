/*
 * Builds a Docker image from the model's context directory and Dockerfile, pushes it to the image
 * registry to get a digest, then updates the named Kubernetes controller's containers to the new
 * image. Each stage writes progress and errors to the shared RunProcessHandler and reports whether
 * it succeeded, and run starts each stage only if the one before it succeeded. The Docker,
 * Kubernetes and registry services come from ServiceManager, receive this task's handler in the
 * constructor, and have their clients reset when run ends.
 */
package com.tordenix.intellij.task;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.model.acs.AcsDeployModel;
import com.tordenix.commons.cloudnative.model.AuthorizationToken;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.service.acs.AcrService;
import com.tordenix.intellij.service.acs.DockerService;
import com.tordenix.intellij.service.acs.K8sService;
import com.tordenix.intellij.util.ExceptionUtils;
import com.intellij.openapi.components.ServiceManager;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class AcsDeployTask extends AbstractTask {
    private AcsDeployModel model;

    private DockerService dockerService;

    private K8sService k8sService;

    private AcrService acrService;

    private RunProcessHandler handler;

    /**
     * The same handler is set on all three services, so their output appears in this run's
     * console.
     */
    public AcsDeployTask(AcsDeployModel model, RunProcessHandler handler) {
        this.model = model;
        this.dockerService = ServiceManager.getService(DockerService.class);
        this.k8sService = ServiceManager.getService(K8sService.class);
        this.acrService = ServiceManager.getService(AcrService.class);
        this.handler = handler;
        this.dockerService.setHandler(handler);
        this.k8sService.setHandler(handler);
        this.acrService.setHandler(handler);
    }

    @Override
    public void run() throws Exception {
        long startTimestamp = System.currentTimeMillis();
        // With type value r, region cn-x, namespace ns, repo app and tag v1, this gives
        // "r.cn-x.aliyuncs.com/ns/app:v1"; imageWithDigest is the same reference without the tag,
        // ending in an "@%s" placeholder that pushImage fills with the digest.
        String imageName = model.getRegistoryType().getValue() + "." + model.getImageRepoRegionId() + ".aliyuncs.com/"
                + model.getImageRepoNamespace() + "/" + model.getImageRepoName() + ":" + model.getImageRepoTagName();
        String imageWithDigest = model.getRegistoryType().getValue() + "." + model.getImageRepoRegionId()
                + ".aliyuncs.com/" + model.getImageRepoNamespace() + "/" + model.getImageRepoName() + "@%s";

        statDeployStart("deploy start", new REvent(EventTypeEnum.ACS_DEPLOY));

        try {
            boolean buildSuccess = false;
            boolean pushSuccess = false;
            boolean deploySuccess = false;
            String digest = "";
            // The push runs only after a successful build and counts as successful only when the
            // digest is not blank; each failing stage has already recorded its own failed end
            // event, and no FAILED task event is raised here.
            buildSuccess = buildImage(imageName);
            if (buildSuccess) {
                digest = pushImage(imageName, imageWithDigest);
                pushSuccess = StringUtils.isNoneBlank(digest);
            }
            if (pushSuccess && !model.isOnlyDeployImage()) {
                deploySuccess = deployToAcs(imageName, digest);
            }
            // With onlyDeployImage set, the controller update is skipped and deploySuccess is
            // forced to true, so a successful build and push complete the task on their own.
            if (model.isOnlyDeployImage()) {
                deploySuccess = true;
            }
            if (buildSuccess && pushSuccess && deploySuccess) {
                TaskEvent taskEvent = new TaskEvent(this, TaskStatus.SUCCESS, "success", null);
                notifyListeners(taskEvent);
            }

            // Elapsed milliseconds are converted to seconds with three decimals, so 12345 ms
            // prints "Total time: 12.345 s"; this line prints whether or not the stages succeeded.
            double timeUsed = (System.currentTimeMillis() - startTimestamp) / 1000.0;
            handler.printInfo("Total time: " + String.format("%.3f", timeUsed) + " s");
        } finally {
            this.dockerService.resetClients();
            this.k8sService.resetClients();
            this.acrService.resetClients();
        }

    }

    private boolean buildImage(String imageName) {
        // Makes the Dockerfile path relative to the context directory by dropping that prefix plus
        // one separator; context /p and Dockerfile /p/docker/Dockerfile give docker/Dockerfile.
        // This assumes the Dockerfile lies under the context directory.
        String dockerFileName = model.getDockerfile().substring(model.getContextDirectory().length() + 1);
        // dockerfile path with '/' separators
        dockerFileName = dockerFileName.replace(File.separator, "/");
        handler.printInfo("");
        handler.printInfo(String.format("Build image %s starts", imageName));
        try {
            //build image
            this.dockerService.buildImage(model.getContextDirectory(), dockerFileName, imageName);
            handler.printInfo(String.format("Build image %s success \n", imageName));
            return true;
        } catch (Exception e) {
            handler.printException(e);
            handler.printError(String.format("Build image %s failed:%s \n", imageName, ExceptionUtils.translate(e)));
            statDeployEnd(false, e.getMessage(), new REvent(EventTypeEnum.ACS_DEPLOY));
            return false;
        }
    }

    private String pushImage(String imageName, String formatImageWithDigest) {
        String finalImageWithDigest = null;
        handler.printInfo(String.format("Push image %s starts", imageName));
        try {
            AuthorizationToken authorizationToken;
            // Reuses the token the registry service already holds, and fetches one for the
            // repository region only when none is held.
            if (this.acrService.getCurrentAuthorizationToken() == null) {
                authorizationToken = this.acrService.getAuthorizationToken(model.getImageRepoRegionId());
            } else {
                authorizationToken = this.acrService.getCurrentAuthorizationToken();
            }
            String imageDigest = this.dockerService.pushImage(model, authorizationToken);
            if (StringUtils.isNoneBlank(imageDigest)) {
                finalImageWithDigest = String.format(formatImageWithDigest, imageDigest);
            }
            if (StringUtils.isNoneBlank(finalImageWithDigest)) {
                handler.printInfo(String.format("Push image %s success. \n", imageName));
            } else {
                handler.error("Docker image push error, try change repository address in Advanced.");
            }
            // Returns null when the push yields a blank digest and "" when an exception is thrown;
            // run treats both as a failed push because isNoneBlank rejects them.
            return finalImageWithDigest;
        } catch (Exception e) {
            handler.printException(e);
            handler.printError(String.format("Push image %s failed:%s \n", imageName, ExceptionUtils.translate(e)));
            statDeployEnd(false, e.getMessage(), new REvent(EventTypeEnum.ACS_DEPLOY));
            return "";
        }
    }

    private boolean deployToAcs(String imageName, String imageWithDigest) {
        String successMsg = "Now, Controller is already starting, please wait a moment. " +
                "Check the running status: https://cs.console.aliyun.com\n" +
                "[CS Console - Application - Deployment/StatefulSet]";
        handler.printInfo(String.format("Update %s %s starts.", model.getControllerType(), model.getK8sControllerName()));

        try {
            // Both the tagged image name and the digest reference are passed to the controller
            // update.
            this.k8sService.updateImage(
                    model.getK8sClusterId(),
                    model.getK8sControllerName(),
                    model.getK8sNamespace(),
                    model.getK8sContainerNames(),
                    imageName,
                    model.getControllerType(),
                    imageWithDigest
            );
            handler.printInfo(String.format("Update %s %s success.", model.getControllerType(), model.getK8sControllerName()));
            handler.printInfo(successMsg);
            return true;
        } catch (Exception e) {
            handler.printException(e);
            handler.printError(String.format("Update %s %s failed:%s ", model.getControllerType(), model.getK8sControllerName(), e.getMessage()));
            statDeployEnd(false, e.getMessage(), new REvent(EventTypeEnum.ACS_DEPLOY));
            return false;
        }
    }


    @Override
    public void onComplete(TaskEvent event) {
        // SUCCESS and FAILED events become success and failure end records; any other status is
        // ignored.
        switch (event.getStatus()) {
            case SUCCESS:
                statDeployEnd(true, event.getMsg(), new REvent(EventTypeEnum.ACS_DEPLOY));
                break;
            case FAILED:
                statDeployEnd(false, event.getMsg(), new REvent(EventTypeEnum.ACS_DEPLOY));
                break;
            default:
                break;
        }
    }
}
