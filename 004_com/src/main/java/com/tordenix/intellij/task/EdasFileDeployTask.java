/*
 * Deploys an application build to one of three targets chosen by the constructor used (EDAS_TYPE,
 * EDAS_SERVERLESS_TYPE, EDAS_K8S_TYPE), from a build output file, a prebuilt image or an image
 * built from a Dockerfile. Each constructor fixes the target in type and the source in deploy, and
 * run then chains validate, startGuard, upload, deploy and trace, stopping at the first step that
 * returns false. upload stores downloadUrl or sets imageAddress, deploy turns that into
 * changeOrderId, and trace follows that change order in the chosen region. Failing steps print to
 * the RunProcessHandler, and the upload, deploy and trace steps also end it with -1 and send a
 * FAILED TaskEvent. The task registers itself as a listener, so onComplete records the end
 * statistics for those events.
 */
package com.tordenix.intellij.task;

import com.tordenix.commons.cloudnative.AcrService;
import com.tordenix.commons.cloudnative.DockerService;
import com.tordenix.commons.cloudnative.model.AuthorizationToken;
import com.tordenix.commons.cloudnative.model.DockerModel;
import com.tordenix.commons.cloudnative.model.RegistoryType;
import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.exception.DeployException;
import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.model.acs.AcsDeployModel;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.edas.DeployEdasModel;
import com.tordenix.intellij.model.edas.DeployK8sModel;
import com.tordenix.intellij.model.edas.DeployServerlessModel;
import com.tordenix.intellij.model.edas.EdasK8sConfModel;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.service.edas.ChangeOrderTracerService;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.service.edas.EdasOssService;
import com.tordenix.intellij.ui.ConnectTimeoutDialog;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.DockerUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EdasFileDeployTask extends AbstractTask {

    /**
     * max allowed file length is set to 500MB
     */
    private static final long MAX_ALLOWED_FILE_LENGTH = 500 * 1024 * 1024;

    private static final String STR_UOLOAD_FAILED = "Upload deployment file to OSS Failed ";
    private static final String STR_SEND_DEPLOY_REQUEST_FAIL = "Failed to send deploy request.";
    private static final String STR_DEPLOY_FAIL = "DEPLOY FAILED";
    private static final String STR_SEPERATOR = "------------------------------------------------------------------------";

    /**
     * Target kind, set once by the constructor and read by every step to pick the model, region
     * and record point; holds one of the three *_TYPE constants below.
     */
    private volatile int type;
    private static final int EDAS_TYPE = 1;
    private static final int EDAS_SERVERLESS_TYPE = 2;
    private static final int EDAS_K8S_TYPE = 3;

    /**
     * Source kind taken from the model's deploy type string; in the serverless and K8s
     * constructors it stays 0 when the string matches none of the branches.
     */
    private volatile int deploy;
    private static final int MAVEN = 1;
    private static final int FILE = 2;
    private static final int IMAGE = 3;
    private static final int BUILD_IMAGE = 4;
    private static final int GRADLE = 5;

    /**
     * Only the model matching type is set and the other two stay null, so every use of a model
     * sits behind a type check.
     */
    private DeployEdasModel deployEdasModel;
    private DeployServerlessModel deployServerlessModel;
    private DeployK8sModel deployK8sModel;
    private RunProcessHandler runProcessHandler;
    /**
     * Local path of the file to upload for MAVEN and FILE sources; imageAddress holds the image
     * reference passed to the image deploy calls.
     */
    private String artifactPath;
    private String imageAddress;

    private EdasOssService edasOssService;
    private EdasApiService edasApiService;
    private ChangeOrderTracerService tracerService;
    private DockerService dockerService;
    private AcrService acrService;

    /**
     * Written by run when it ends and by the guard thread once the handler terminates; volatile so
     * a write from either thread is visible to the other.
     */
    private volatile boolean finish = false;
    /**
     * Filled by upload and read by deploy, while changeOrderId is filled by deploy and read by
     * trace, so the steps must run in that order.
     */
    private String downloadUrl;
    private String changeOrderId;

    public EdasFileDeployTask(DeployEdasModel edasModel, RunProcessHandler runProcessHandler) {
        this.deployEdasModel = edasModel;
        this.type = EDAS_TYPE;
        this.runProcessHandler = runProcessHandler;
        // Any deploy type other than "maven" is treated as a plain file upload for this target.
        if ("maven".equals(deployEdasModel.getDeployType())) {
            artifactPath = edasModel.getTargetPath();
            deploy = MAVEN;

        } else {
            artifactPath = edasModel.getArtifactPath();
            deploy = FILE;

        }
        // Runs last, after type, deploy and the source path are set.
        initService(runProcessHandler);
    }

    public EdasFileDeployTask(DeployServerlessModel serverlessModel, RunProcessHandler runProcessHandler) {
        this.deployServerlessModel = serverlessModel;
        this.type = EDAS_SERVERLESS_TYPE;
        this.runProcessHandler = runProcessHandler;
        // Each recognised deploy type string picks the field the source comes from; an unmatched
        // string leaves deploy at 0 and both source fields null.
        if ("maven".equals(deployServerlessModel.getDeployType())) {
            artifactPath = serverlessModel.getTargetPath();
            deploy = MAVEN;
        } else if ("file".equals(deployServerlessModel.getDeployType())) {
            artifactPath = serverlessModel.getArtifactPath();
            deploy = FILE;
        } else if ("image".equals(deployServerlessModel.getDeployType())) {
            imageAddress = serverlessModel.getImageAddress();
            deploy = IMAGE;
        } else if ("gradle".equals(deployServerlessModel.getDeployType())) {
            imageAddress = serverlessModel.getTargetPath();
            deploy = GRADLE;
        }
        initService(runProcessHandler);

    }

    public EdasFileDeployTask(DeployK8sModel k8sModel, RunProcessHandler runProcessHandler) {
        this.deployK8sModel = k8sModel;
        this.type = EDAS_K8S_TYPE;
        this.runProcessHandler = runProcessHandler;
        // "dockerfile" sets no address here; buildAndPushImage fills imageAddress later, during
        // upload.
        if ("maven".equals(deployK8sModel.getDeployType())) {
            artifactPath = deployK8sModel.getTargetPath();
            deploy = MAVEN;
        } else if ("file".equals(deployK8sModel.getDeployType())) {
            artifactPath = deployK8sModel.getArtifactPath();
            deploy = FILE;
        } else if ("image".equals(deployK8sModel.getDeployType())) {
            imageAddress = deployK8sModel.getImageModel().getImageAddress();
            deploy = IMAGE;
        } else if ("dockerfile".equals(deployK8sModel.getDeployType())) {
            deploy = BUILD_IMAGE;
        }
        initService(runProcessHandler);

    }

    @Override
    public void run() {
        // Records the start statistic under the record point that matches the target kind.
        if (type == EDAS_TYPE) {
            statDeployStart("start", "", RDataModel.RecordPoint.EDAS);
        } else if (type == EDAS_SERVERLESS_TYPE) {
            statDeployStart("start", "", RDataModel.RecordPoint.EDAS_SERVERLESS);
        } else if (type == EDAS_K8S_TYPE) {
            statDeployStart("start", "", RDataModel.RecordPoint.EDAS_K8S);
        }
        long begin = System.currentTimeMillis();
        // Short-circuit && means each step runs only if every earlier one returned true, and each
        // step reports its own failure, so only the combined outcome is needed here.
        boolean success = validate()
                && startGuard()
                && upload()
                && deploy()
                && trace();
        long end = System.currentTimeMillis();
        if (success) {
            runProcessHandler.printInfo("Deploy application successfully!");
            // Elapsed time in seconds with millisecond precision, e.g. 12345 ms prints "Total
            // time: 12.345 s".
            runProcessHandler.printInfo(String.format("Total time: %.3f s", (end - begin) / 1000.0f));
            SimpleDateFormat sdf = new SimpleDateFormat();
            // The pattern appends an AM/PM marker after the 24-hour time.
            sdf.applyPattern("yyyy-MM-dd HH:mm:ss a");
            Date date = new Date();
            String message = "Finished at:" + sdf.format(date);
            runProcessHandler.printInfo(message);
            // Exit code 0 marks success; the SUCCESS event then reaches onComplete through the
            // listener registered in initService.
            runProcessHandler.notifyProcessTerminated(0);
            TaskEvent event = new TaskEvent(this, TaskStatus.SUCCESS, null);
            notifyListeners(event);
        } else {
            runProcessHandler.notifyProcessTerminated(-1);
        }

        finish = true;
    }

    /**
     * Builds every service from the default account and the Docker settings, all sharing the same
     * process handler for output.
     */
    private void initService(RunProcessHandler runProcessHandler) {
        AccountModel accountModel = AccountUtils.getDefaultAccount();
        this.acrService = new AcrService(accountModel.getAk(), accountModel.getSecret());
        DockerModel dockerModel = DockerUtils.getModelOrDefault();
        this.dockerService = new DockerService(dockerModel, runProcessHandler);
        this.edasOssService = new EdasOssService(runProcessHandler);
        this.edasApiService = new EdasApiService(runProcessHandler);
        this.tracerService = new ChangeOrderTracerService(runProcessHandler);
        // Self-registration is what routes notifyListeners calls to onComplete below.
        addListener(this);
    }

    /**
     * monitor the execution status and stop the services once the process is terminated
     */
    private boolean startGuard() {
        // Polls once a second on a separate named thread and calls stop on the upload and tracer
        // services once the handler reports termination.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    do {
                        // do-while sleeps at least once before the first termination check.
                        Thread.sleep(1000);
                    } while (!runProcessHandler.isProcessTerminated());
                    edasOssService.stop();
                    tracerService.stop();
                    finish = true;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, "EdasFileDeployTask guard thread").start();
        // Always returns true, so it can sit in the run chain without affecting the outcome.
        return true;
    }

    private boolean validate() {
        // && binds tighter than ||, so this fails only when the active target uses the "maven"
        // deploy type with a blank target path.
        if (type == EDAS_TYPE && "maven".equals(deployEdasModel.getDeployType()) && StringUtils
            .isBlank(deployEdasModel.getTargetPath())
                || type == EDAS_SERVERLESS_TYPE && "maven".equals(deployServerlessModel.getDeployType()) && StringUtils
                    .isBlank(deployServerlessModel.getTargetPath())
                || type == EDAS_K8S_TYPE && "maven".equals(deployK8sModel.getDeployType()) && StringUtils
                .isBlank(deployK8sModel.getTargetPath())) {
            runProcessHandler.printError("Maven Goal should be not empty");
            runProcessHandler.notifyProcessTerminated(-1);
            return false;
        }
        // The package version check runs only after the Maven goal check passes.
        return packageVersionValidate();
    }

    private boolean upload() {
        // Prebuilt images need no file upload; deploy sends an image address instead of
        // downloadUrl.
        if ((type == EDAS_SERVERLESS_TYPE && deploy == IMAGE) || (type == EDAS_K8S_TYPE && deploy == IMAGE)) {
            return true;
        }
        // Dockerfile sources build and push the image here instead of uploading a file.
        if (type == EDAS_K8S_TYPE && deploy == BUILD_IMAGE) {
            buildAndPushImage();
            return true;
        }
        try {
            runProcessHandler.printInfo("Deployment File is Uploading...");
            // Throws DeployException before any upload if the path is empty, missing, not a
            // regular file or over 500MB.
            checkFileValid(artifactPath);
            String regionId = "";
            String appId = "";
            if (type == EDAS_TYPE) {
                regionId = deployEdasModel.getRegion().getRegionId();
                appId = deployEdasModel.getApp().getAppId();
            } else if (type == EDAS_SERVERLESS_TYPE) {
                regionId = deployServerlessModel.getRegion().getRegionId();
                appId = deployServerlessModel.getApp().getAppId();
            } else if (type == EDAS_K8S_TYPE) {
                regionId = deployK8sModel.getRegion().getRegionId();
                appId = deployK8sModel.getApp().getAppId();
            }

            // The returned download URL is what deploy passes to the deployment API for file
            // sources.
            downloadUrl = edasOssService.upload(regionId, appId, new File(artifactPath));
            runProcessHandler.printInfo("Upload success, download url is : " + downloadUrl);
            return true;
        } catch (DeployException e) {
            runProcessHandler.printError(STR_UOLOAD_FAILED + ":" + e.getMessage());
            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED, e.getMessage());
            notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        } catch (Exception e) {
            runProcessHandler.printInfo("");
            runProcessHandler.printInfo(STR_UOLOAD_FAILED + ":" + ExceptionUtils.getExceptionStack(e));
            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED, STR_UOLOAD_FAILED);
            notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        }
        // Reached only after one of the catches has ended the handler.
        return false;
    }

    private boolean deploy() {
        try {
            runProcessHandler.printInfo("Sending deploy request to EDAS...");
            if (type == EDAS_TYPE) {
                changeOrderId = edasApiService.deployPackage(deployEdasModel, downloadUrl);
            } else if (type == EDAS_SERVERLESS_TYPE) {
                // Serverless image sources pass the model's image address and every other source
                // passes the URL from upload; the boolean tells the API which of the two it
                // receives.
                String url = deploy == IMAGE ? deployServerlessModel.getImageAddress() : downloadUrl;
                changeOrderId = edasApiService.deployServerlessPackage(deployServerlessModel, deploy == IMAGE, url);
            } else if (type == EDAS_K8S_TYPE) {
                // Both prebuilt and freshly built images deploy by imageAddress; only file sources
                // use downloadUrl.
                String url = (deploy == IMAGE || deploy == BUILD_IMAGE) ? imageAddress : downloadUrl;
                changeOrderId = edasApiService.deployK8sPackage(deployK8sModel, deploy == IMAGE || deploy == BUILD_IMAGE, url);
                deployK8sModel.setEdasK8sConfModel(new EdasK8sConfModel());
            }
            runProcessHandler.printInfo("Deploy request sent, changeOrderId is: " + changeOrderId);
            return true;
        } catch (DeployException e) {
            runProcessHandler.printError(STR_DEPLOY_FAIL);
            runProcessHandler.printError(STR_SEPERATOR);
            runProcessHandler.printError(e.getMessage());
            runProcessHandler.printError(STR_SEPERATOR);
            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED, e.getMessage());
            notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        } catch (Exception e) {
            runProcessHandler.printError(STR_SEND_DEPLOY_REQUEST_FAIL + "\n" + ExceptionUtils.getExceptionStack(e) + "\n\n");
            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED, STR_SEND_DEPLOY_REQUEST_FAIL);
            notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        }
        return false;
    }

    private boolean trace() {
        try {
            runProcessHandler.printInfo("Starting to trace change order...");
            String regionId = "";
            if (type == EDAS_TYPE) {
                regionId = deployEdasModel.getRegion().getRegionId();
            } else if (type == EDAS_SERVERLESS_TYPE) {
                regionId = deployServerlessModel.getRegion().getRegionId();
            } else {
                regionId = deployK8sModel.getRegion().getRegionId();
            }
            // The tracer's result decides overall success; it needs the changeOrderId set by
            // deploy.
            return tracerService.trace(regionId, changeOrderId);
        } catch (DeployException e) {
            runProcessHandler.printError(e.getMessage());
            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED, e.getMessage());
            notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        } catch (Exception e) {
            runProcessHandler.printError(ExceptionUtils.getExceptionStack(e));
            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED, STR_DEPLOY_FAIL);
            notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        }
        return false;
    }

    /**
     * Checks run in order, so the first failing rule names the error: null or empty path, then
     * missing path, then a directory or other non-file, then size over MAX_ALLOWED_FILE_LENGTH.
     * For example a 600MB file passes the first three checks and fails the size check.
     */
    private void checkFileValid(String path) throws DeployException {
        if (path == null || path.isEmpty()) {
            throw new DeployException("file is not allowed to be empty");
        }
        File file = new File(path);
        if (!file.exists()) {
            throw new DeployException("file not exist." + "path:" + path);
        } else if (!file.isFile()) {
            throw new DeployException(path + " is not a file");
        } else if (file.length() > MAX_ALLOWED_FILE_LENGTH) {
            throw new DeployException("exceed max length of 500MB");
        }
    }

    @Override
    public void onComplete(TaskEvent event) {
        TaskStatus status = event.getStatus();
        switch (status) {
            case SUCCESS:
                if (type == EDAS_TYPE) {
                    statDeployEnd(true, event.getMsg(), RDataModel.RecordPoint.EDAS);
                } else if (type == EDAS_SERVERLESS_TYPE) {
                    statDeployEnd(true, event.getMsg(), RDataModel.RecordPoint.EDAS_SERVERLESS);
                } else if (type == EDAS_K8S_TYPE) {
                    statDeployEnd(true, event.getMsg(), RDataModel.RecordPoint.EDAS_K8S);
                }
                break;
            case FAILED:
                if (type == EDAS_TYPE) {
                    statDeployEnd(false, event.getMsg(), RDataModel.RecordPoint.EDAS);
                } else if (type == EDAS_SERVERLESS_TYPE) {
                    statDeployEnd(false, event.getMsg(), RDataModel.RecordPoint.EDAS_SERVERLESS);
                } else if (type == EDAS_K8S_TYPE) {
                    statDeployEnd(false, event.getMsg(), RDataModel.RecordPoint.EDAS_K8S);
                }
                break;
        }
    }

    private boolean buildImage(String imageName) {
        // Only the Dockerfile's file name, not its full path, is passed to the build together with
        // the model's context directory.
        File docFile = new File(deployK8sModel.getDockerfile());
        String dockerFileName = docFile.getName();
        runProcessHandler.printInfo("");
        runProcessHandler.printInfo(String.format("Build image %s starts", imageName));
        try {
            dockerService.buildImage(deployK8sModel.getContextDir(), dockerFileName, imageName);
            runProcessHandler.printInfo(String.format("Build image %s success \n", imageName));
            return true;
        } catch (ConnectTimeoutException e1) {
            // A connect timeout shows the dialog later through invokeLater and, unlike other
            // failures, records no end statistic.
            ExecutionUtils.invokeLater(() -> new ConnectTimeoutDialog().show());
            return false;
        } catch (Exception e) {
            runProcessHandler.printException(e);
            runProcessHandler.printError(String.format("Build image %s failed:%s \n", imageName, ExceptionUtils.translate(e)));
            statDeployEnd(false, e.getMessage(), RDataModel.RecordPoint.ACS_DEPLOY);
            return false;
        }
    }

    /**
     * Returns the pushed image reference with its digest, null when the push returned a blank
     * digest, or an empty string on any failure; the caller treats both null and empty as failure.
     */
    private String pushImage(String imageName, String formatImageWithDigest) {
        String finalImageWithDigest = null;
        runProcessHandler.printInfo(String.format("Push image %s starts", imageName));
        try {
            AuthorizationToken authorizationToken;
            // A token already held by DockerUtils is reused; otherwise a new one is requested for
            // the deploy region.
            if (DockerUtils.getCurrentAuthorizationToken() == null) {
                authorizationToken = acrService.getAuthorizationToken(deployK8sModel.getRegion().getRegionId());
            } else {
                authorizationToken = DockerUtils.getCurrentAuthorizationToken();
            }

            AcsDeployModel acsDeployModel = new AcsDeployModel();
            acsDeployModel.setImageRepoRegionId(deployK8sModel.getRegion().getRegionId());
            acsDeployModel.setImageRepoNamespace(deployK8sModel.getImageModel().getImageRepoNameSpace());
            acsDeployModel.setImageRepoName(deployK8sModel.getImageModel().getImageRepoName());
            acsDeployModel.setImageRepoTagName(deployK8sModel.getImageModel().getImageTag());

            // Registry type comes from the image name prefix. "registry-vpc.x/ns/app" does not
            // match "registry." because a hyphen follows "registry", so it reaches the second
            // branch; any other prefix raises DeployException, caught below.
            if (imageName.startsWith("registry.")) {
                acsDeployModel.setRegistoryType(RegistoryType.REGISTRY);
            } else if (imageName.startsWith("registry-vpc.")) {
                acsDeployModel.setRegistoryType(RegistoryType.REGISTRY_VPC);
            } else if (imageName.startsWith("registry-internal.")) {
                acsDeployModel.setRegistoryType(RegistoryType.REGISTRY_INTERNAL);
            } else {
                throw new DeployException("Image url error, only support registry, registry-vpc, registry-internal");
            }
            String imageDigest = dockerService
                .pushImage(authorizationToken, acsDeployModel.getRegistoryType(), acsDeployModel.getImageRepoRegionId(),
                    acsDeployModel.getImageRepoNamespace(), acsDeployModel.getImageRepoName(),
                    acsDeployModel.getImageRepoTagName());
            if (org.apache.commons.lang3.StringUtils.isNoneBlank(imageDigest)) {
                // formatImageWithDigest is used as a String.format pattern that receives the
                // digest as its only argument.
                finalImageWithDigest = String.format(formatImageWithDigest, imageDigest);
            }
            runProcessHandler.printInfo(String.format("Push image %s success. \n", imageName));
            return finalImageWithDigest;
        } catch (ConnectTimeoutException e1) {
            ExecutionUtils.invokeLater(() -> new ConnectTimeoutDialog().show());
            return "";
        } catch (Exception e) {
            runProcessHandler.printException(e);
            runProcessHandler.printError(String.format("Push image %s failed:%s \n", imageName, ExceptionUtils.translate(e)));
            statDeployEnd(false, e.getMessage(), RDataModel.RecordPoint.ACS_DEPLOY);
            return "";
        }
    }

    /**
     * imageAddress is set only when the build succeeds and the push yields a non-blank result.
     */
    private void buildAndPushImage() {
        String imageName = deployK8sModel.getImageModel().getImageAddress();
        String imageWithDigest = deployK8sModel.getImageModel().getImageDigest();
        boolean pushSuccess = false;
        String digest = "";
        boolean buildSuccess = buildImage(imageName);
        if (buildSuccess) {
            digest = pushImage(imageName, imageWithDigest);
            pushSuccess = org.apache.commons.lang3.StringUtils.isNoneBlank(digest);
        }
        if (pushSuccess) {
            imageAddress = imageName;
        }
    }

    /**
     * Rejects a version string that the app has already deployed, while a blank version skips the
     * remote lookup. For example version "1.2" against history ["1.1", "1.2"] fails and ends the
     * handler, while "1.3" passes.
     */
    private boolean packageVersionValidate() {
        String packageVersion = "";
        String regionId = "";
        String appId = "";
        switch (type) {
            case EDAS_TYPE:
                packageVersion = deployEdasModel.getVersion();
                regionId = deployEdasModel.getRegion().getRegionId();
                appId = deployEdasModel.getApp().getAppId();
                break;
            case EDAS_SERVERLESS_TYPE:
                runProcessHandler.printError("error type(sae)");
                return false;
            case EDAS_K8S_TYPE:
                // K8s reads the version from its configuration model, which deploy replaces with a
                // new instance after each request.
                packageVersion = deployK8sModel.getEdasK8sConfModel().getPackageVersion();
                regionId = deployK8sModel.getRegion().getRegionId();
                appId = deployK8sModel.getApp().getAppId();
                break;
        }
        if (StringUtils.isBlank(packageVersion)) {
            return true;
        }
        try {
            List<String> versions = edasApiService.getHistoryDeployVersion(regionId, appId);
            if (!versions.contains(packageVersion)) {
                return true;
            } else {
                runProcessHandler.printError("The packageVersion/version already exist:" + packageVersion + ", Please reset it");
                runProcessHandler.notifyProcessTerminated(-1);
                return false;
            }
        } catch (Exception e) {
            runProcessHandler.printError("validate packageVersion failed:" + e.getMessage());
            runProcessHandler.notifyProcessTerminated(-1);
            return false;
        }
    }

}
