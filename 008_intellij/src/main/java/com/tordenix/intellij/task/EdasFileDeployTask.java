/*
 * Runs one deployment to EDAS from the IDE, in one of three flavours chosen by the constructor
 * used: a plain EDAS app, a serverless app or a Kubernetes app. Each constructor records the
 * flavour in type and the source of the deployment in deploy (Maven output, a local file, an
 * existing image or a Dockerfile build), then binds every service to the same RunProcessHandler.
 * run chains validate, startGuard, upload, deploy and trace with short-circuit AND, so a step runs
 * only when the one before returned true. Data passes forward through fields: upload fills
 * downloadUrl (or buildAndPushImage fills imageAddress), deploy sends it and stores changeOrderId,
 * and trace follows that id.
 */
package com.tordenix.intellij.task;

import com.tordenix.commons.exception.DeployException;
import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.model.acs.AcsDeployModel;
import com.tordenix.intellij.model.acs.AuthorizationToken;
import com.tordenix.intellij.model.edas.DeployEdasModel;
import com.tordenix.intellij.model.edas.DeployK8sModel;
import com.tordenix.intellij.model.edas.DeployServerlessModel;
import com.tordenix.intellij.model.edas.EdasK8sConfModel;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.service.acs.AcrService;
import com.tordenix.intellij.service.acs.DockerService;
import com.tordenix.intellij.service.edas.ChangeOrderTracerService;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.service.edas.EdasOssService;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.components.ServiceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EdasFileDeployTask extends AbstractTask {

    /**
     * 500 * 1024 * 1024 is 524,288,000 bytes, computed in int arithmetic, which stays below
     * Integer.MAX_VALUE before it widens to long.
     */
    private static final long MAX_ALLOWED_FILE_LENGTH = 500 * 1024 * 1024; // 500MB
    private static final String STR_UOLOAD_FAILED = "Upload deployment file to OSS Failed ";
    private static final String STR_SEND_DEPLOY_REQUEST_FAIL = "Failed to send deploy request.";
    private static final String STR_DEPLOY_FAIL = "DEPLOY FAILED";
    private static final String STR_SEPERATOR = "------------------------------------------------------------------------";

    /**
     * Flavour of deployment, one of the three *_TYPE constants; fixed by the constructor and read
     * by each step to pick which model to use.
     */
    private volatile int type;
    private final static int EDAS_TYPE = 1;
    private final static int EDAS_SERVERLESS_TYPE = 2;
    private final static int EDAS_K8S_TYPE = 3;

    /**
     * Source of the deployment, one of MAVEN, FILE, IMAGE or BUILD_IMAGE; stays 0 when the model's
     * deploy type string matches none of the cases the constructor checks.
     */
    private volatile int deploy;
    private final static int MAVEN = 1;
    private final static int FILE = 2;
    private final static int IMAGE = 3;
    private final static int BUILD_IMAGE = 4;

    /**
     * Only the model matching type is set; the other two stay null, so every access must be
     * guarded by a type check.
     */
    private DeployEdasModel deployEdasModel;
    private DeployServerlessModel deployServerlessModel;
    private DeployK8sModel deployK8sModel;

    private RunProcessHandler runProcessHandler;

    private String artifactPath;
    private String imageAddress;

    private EdasOssService edasOssService;
    private EdasApiService edasApiService;
    private ChangeOrderTracerService tracerService;
    private DockerService dockerService;
    private AcrService acrService;


    /**
     * Set at the end of run or by the guard thread once the handler reports termination; volatile
     * because these writes come from different threads.
     */
    private volatile boolean finish = false;

    /**
     * Filled by upload with the OSS location of the artifact and passed on in the deploy request.
     */
    private String downloadUrl;
    private String changeOrderId; // 变更单 id


    public EdasFileDeployTask(DeployEdasModel edasModel, RunProcessHandler runProcessHandler) {
        this.deployEdasModel = edasModel;
        this.type = EDAS_TYPE;
        this.runProcessHandler = runProcessHandler;
        // For the plain EDAS flavour any deploy type other than "maven" is treated as a file
        // upload of the artifact path.
        if ("maven".equals(deployEdasModel.getDeployType())) {
            artifactPath = edasModel.getTargetPath();
            this.deploy = MAVEN;
        } else {
            artifactPath = edasModel.getArtifactPath();
            this.deploy = FILE;
        }
        this.initService(runProcessHandler);
    }

    public EdasFileDeployTask(DeployServerlessModel serverlessModel, RunProcessHandler runProcessHandler) {
        this.deployServerlessModel = serverlessModel;
        this.type = EDAS_SERVERLESS_TYPE;
        this.runProcessHandler = runProcessHandler;
        // If the type string matches none of these, deploy stays 0 and neither artifactPath nor
        // imageAddress is set.
        if ("maven".equals(deployServerlessModel.getDeployType())) {
            artifactPath = serverlessModel.getTargetPath();
            this.deploy = MAVEN;
        } else if ("file".equals(deployServerlessModel.getDeployType())) {
            artifactPath = serverlessModel.getArtifactPath();
            this.deploy = FILE;
        } else if ("image".equals(deployServerlessModel.getDeployType())) {
            imageAddress = serverlessModel.getImageAddress();
            this.deploy = IMAGE;
        }
        this.initService(runProcessHandler);

    }

    public EdasFileDeployTask(DeployK8sModel k8sModel, RunProcessHandler runProcessHandler) {
        this.deployK8sModel = k8sModel;
        this.type = EDAS_K8S_TYPE;
        this.runProcessHandler = runProcessHandler;
        if ("maven".equals(deployK8sModel.getDeployType())) {
            artifactPath = deployK8sModel.getTargetPath();
            this.deploy = MAVEN;
        } else if ("file".equals(deployK8sModel.getDeployType())) {
            artifactPath = deployK8sModel.getArtifactPath();
            this.deploy = FILE;
        } else if ("image".equals(deployK8sModel.getDeployType())) {
            imageAddress = deployK8sModel.getImageModel().getImageAddress();
            this.deploy = IMAGE;
        } else if ("dockerfile".equals(deployK8sModel.getDeployType())) {
            this.deploy = BUILD_IMAGE;
        }
        this.initService(runProcessHandler);
    }

    @Override
    public void run() {
        // Records the start under the record point matching the flavour; onComplete records the
        // end under the same point.
        if (type == EDAS_TYPE) {
            statDeployStart("start", "", RDataModel.RecordPoint.EDAS);
        } else if (type == EDAS_SERVERLESS_TYPE) {
            statDeployStart("start", "", RDataModel.RecordPoint.EDAS_SERVERLESS);
        } else if (type == EDAS_K8S_TYPE) {
            statDeployStart("start", "", RDataModel.RecordPoint.EDAS_K8S);
        }
        long begin = System.currentTimeMillis();
        // Order matters: upload needs the checks to have passed, deploy needs downloadUrl or
        // imageAddress, and trace needs changeOrderId, so one false stops every later step.
        boolean success = validate() && startGuard() && upload() && deploy() && trace();
        long end = System.currentTimeMillis();

        if (success) {
            runProcessHandler.printInfo("Deploy application successfully!");
            // Elapsed milliseconds divided by 1000, e.g. 12345 ms prints "Total time: 12.345 s".
            runProcessHandler.printInfo(
                    String.format("Total time: %.3f s", (float) (end - begin) / 1000));
            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyPattern("yyyy-MM-dd HH:mm:ss a");
            Date date = new Date();
            String message = "Finished at:" + sdf.format(date);
            runProcessHandler.printInfo(message);
            // Exit code 0 ends the console process, which also lets the guard thread's polling
            // loop exit.
            runProcessHandler.notifyProcessTerminated(0);
            // The SUCCESS event is sent only here, after every step passed; a failing step does
            // its own reporting before returning false.
            TaskEvent event = new TaskEvent(this, TaskStatus.SUCCESS, null);
            this.notifyListeners(event);
        } else {
            runProcessHandler.notifyProcessTerminated(-1);
        }
        finish = true;
    }

    /**
     * The EDAS services are created per task, while DockerService and AcrService come from the
     * platform's service registry, so setHandler points that registry instance's output at this
     * run's console; addListenr pairs with the notifyListeners calls whose events onComplete
     * handles.
     */
    private void initService(RunProcessHandler runProcessHandler) {
        edasOssService = new EdasOssService(runProcessHandler);
        edasApiService = new EdasApiService();
        tracerService = new ChangeOrderTracerService(runProcessHandler);
        dockerService = ServiceManager.getService(DockerService.class);
        dockerService.setHandler(runProcessHandler);
        acrService = ServiceManager.getService(AcrService.class);
        acrService.setHandler(runProcessHandler);
        addListenr(this);
    }

    /**
     * 如果 process terminate,中断上传/trace任务
     */
    private boolean startGuard() {
        // Polls once a second until the handler reports termination, whether from the user
        // stopping the run or from this task ending it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    do {
                        Thread.sleep(1000);
                    } while (!runProcessHandler.isProcessTerminated());
                    // Stops the OSS upload and the change order tracer after the process ends,
                    // whichever step happens to be running.
                    edasOssService.stop();
                    tracerService.stop();
                    finish = true;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, "EdasFileDeployTask guard thread").start();
        // Always returns true so the chain continues; the guard thread runs on its own alongside
        // the later steps.
        return true;
    }

    private boolean validate() {
        // For each flavour, a Maven deployment with a blank target path is rejected before
        // anything is uploaded; other deploy types skip this check.
        if ((type == EDAS_TYPE && "maven".equals(deployEdasModel.getDeployType()) && StringUtils.isBlank(
            deployEdasModel.getTargetPath())) || (type == EDAS_SERVERLESS_TYPE
            && "maven".equals(deployServerlessModel.getDeployType()) && StringUtils.isBlank(
            deployServerlessModel.getTargetPath())) || (type == EDAS_K8S_TYPE
            && "maven".equals(deployK8sModel.getDeployType()) && StringUtils.isBlank(
            deployK8sModel.getTargetPath()))) {
            runProcessHandler.printError("Maven Goal should be not empty");
            runProcessHandler.notifyProcessTerminated(-1);
            return false;
        }
        // Only when the Maven check passes is the package version compared with the app's deploy
        // history.
        return packageVersionValidate();
    }


    /**
     * 开始上传文件到 oss。（maven build/open file）
     */
    private boolean upload() {
        // Existing images need no upload, and a Dockerfile build is built and pushed instead of
        // uploaded; in both cases the chain goes on to deploy.
        if ((type == EDAS_SERVERLESS_TYPE && deploy == IMAGE) || (type == EDAS_K8S_TYPE && deploy == IMAGE)) {
            return true;
        } else if (type == EDAS_K8S_TYPE && deploy == BUILD_IMAGE) {
            // The build and push result is not reflected in the return value; deploy reads
            // imageAddress, which buildAndPushImage sets only when the push succeeded.
            buildAndPushImage();
            return true;
        }
        try {
            runProcessHandler.printInfo("Deployment File is Uploading...");
            // Throws DeployException for an empty path, a missing path, a directory or a file over
            // 500MB, which the first catch reports by its message.
            checkFileValid(artifactPath);
            // Region and app id select the OSS destination for this app; they stay empty only if
            // type matches no flavour.
            String regionId = "";
            String appId ="";
            if (type == EDAS_TYPE ) {
                regionId = deployEdasModel.getRegion().getRegionId();
                appId = deployEdasModel.getApp().getAppId();
            } else if (type == EDAS_SERVERLESS_TYPE) {
                regionId = deployServerlessModel.getRegion().getRegionId();
                appId = deployServerlessModel.getApp().getAppId();
            } else if (type == EDAS_K8S_TYPE) {
                regionId = deployK8sModel.getRegion().getRegionId();
                appId = deployK8sModel.getApp().getAppId();
            }
            // upload
            downloadUrl = edasOssService.upload(regionId,appId,new File(artifactPath));
            runProcessHandler.printInfo("Upload success, download url is : " + downloadUrl);
            return true;
        } catch (DeployException e) {
            runProcessHandler.printError(STR_UOLOAD_FAILED + ":" + e.getMessage());
            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED, e.getMessage());
            this.notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        } catch (Exception e) {
            runProcessHandler.printInfo("");
            runProcessHandler.printInfo(STR_UOLOAD_FAILED + ":" + ExceptionUtils.getExceptionStack(e));
            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED, STR_UOLOAD_FAILED);
            this.notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        }
        return false;
    }

    private boolean deploy() {
        try {
            runProcessHandler.printInfo("Sending deploy request to EDAS...");
            // Each flavour has its own API call, and each returns the change order id that trace
            // follows.
            if (type == EDAS_TYPE) {
                changeOrderId = edasApiService.deployPackage(deployEdasModel, downloadUrl);
            } else if (type == EDAS_SERVERLESS_TYPE) {
                // A serverless image deploy sends the model's image address and a true flag;
                // otherwise it sends the OSS URL from upload.
                String url = deploy == IMAGE ? deployServerlessModel.getImageAddress() : downloadUrl;
                changeOrderId = edasApiService.deployServerlessPackage(deployServerlessModel, deploy == IMAGE, url);
            } else if (type == EDAS_K8S_TYPE) {
                String url;
                // For K8s both IMAGE and BUILD_IMAGE send imageAddress with the image flag set;
                // MAVEN and FILE send downloadUrl.
                if (deploy == IMAGE || deploy == BUILD_IMAGE) {
                    url = imageAddress;
                } else {
                    url = downloadUrl;
                }
                changeOrderId = edasApiService.deployK8sPackage(deployK8sModel, deploy == IMAGE || deploy == BUILD_IMAGE, url);
                // After the request is sent, the model's K8s configuration is replaced by a new
                // empty EdasK8sConfModel.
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
            this.notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        } catch (Exception e) {

            runProcessHandler.printError(STR_SEND_DEPLOY_REQUEST_FAIL + "\n" + ExceptionUtils.getExceptionStack(
                    e) + "\n\n");
            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED, STR_SEND_DEPLOY_REQUEST_FAIL);
            this.notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        }
        return false;
    }

    private boolean trace() {
        try {
            runProcessHandler.printInfo("Starting to trace change order...");

            String regionId ="";
            // Any type other than plain EDAS or serverless reads the region from the K8s model.
            if (type == EDAS_TYPE) {
                regionId = deployEdasModel.getRegion().getRegionId();
            } else if (type == EDAS_SERVERLESS_TYPE) {
                regionId = deployServerlessModel.getRegion().getRegionId();
            } else {
                regionId = deployK8sModel.getRegion().getRegionId();
            }
            // The tracer's boolean becomes this step's result; a false from it ends the chain
            // without a FAILED event from this method.
            return tracerService.trace(regionId,changeOrderId);
        } catch (DeployException e) {
            runProcessHandler.printError(e.getMessage());
            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED, e.getMessage());
            this.notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        } catch (Exception e) {
            runProcessHandler.printError(ExceptionUtils.getExceptionStack(e));
            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED, STR_DEPLOY_FAIL);
            this.notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        }
        return false;
    }


    // 检查文件合法性：路径是否为空、文件是否存在、是否为文件、大小是否超过 500M
    private void checkFileValid(String path) throws DeployException {
        // Checks run in order, so the first problem found is the one reported; e.g. a path naming
        // a directory passes exists() and fails isFile().
        if (path == null || path.isEmpty()) {
            throw new DeployException("file is not allowed to be empty");
        }
        File file = new File(path);
        if (!file.exists()) {
            throw new DeployException("file not exist." + "path:" + path);
        }
        if (!file.isFile()) {
            throw new DeployException(path + " is not a file");
        }
        // The limit is inclusive: a file of exactly 524,288,000 bytes passes, one byte more fails.
        if (file.length() > MAX_ALLOWED_FILE_LENGTH) {
            throw new DeployException("exceed max length of 500MB");
        }
    }

    @Override
    public void onComplete(TaskEvent event) {
        // Maps the event status to a success or failure end record under the flavour's record
        // point; other statuses are ignored.
        switch (event.getStatus()) {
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
            default:
        }
    }

    private boolean buildImage(String imageName) {
        // Only the Dockerfile's file name is passed, together with the model's context directory.
        String dockerFileName = new File(deployK8sModel.getDockerfile()).getName();
        runProcessHandler.printInfo("");
        runProcessHandler.printInfo(String.format("Build image %s starts", imageName));
        try {
            dockerService.buildImage(deployK8sModel.getContextDir(), dockerFileName, imageName);
            runProcessHandler.printInfo(String.format("Build image %s success \n", imageName));
            return true;
        } catch (Exception e) {
            runProcessHandler.printException(e);
            runProcessHandler.printError(
                    String.format("Build image %s failed:%s \n", imageName, ExceptionUtils.translate(e)));
            // A build failure is recorded under the ACS_DEPLOY record point rather than an EDAS
            // one.
            statDeployEnd(false, e.getMessage(), RDataModel.RecordPoint.ACS_DEPLOY);
        }
        return false;
    }

    /**
     * Returns the digest formatted into formatImageWithDigest via String.format, null when the
     * push returns a blank digest, or an empty string when any exception occurs.
     */
    private String pushImage(String imageName, String formatImageWithDigest) {
        String finalImageWithDigest = null;
        runProcessHandler.printInfo(String.format("Push image %s starts", imageName));
        try {
            AuthorizationToken authorizationToken;
            // Reuses the token already held by AcrService and fetches one for the app's region
            // only when none is held.
            if (acrService.getCurrentAuthorizationToken() == null) {
                authorizationToken = acrService.getAuthorizationToken(deployK8sModel.getRegion().getRegionId());
            } else {
                authorizationToken = acrService.getCurrentAuthorizationToken();
            }
            AcsDeployModel acsDeployModel = new AcsDeployModel();
            acsDeployModel.setImageRepoRegionId(deployK8sModel.getRegion().getRegionId());
            acsDeployModel.setImageRepoNamespace(deployK8sModel.getImageModel().getImageRepoNameSpace());
            acsDeployModel.setImageRepoName(deployK8sModel.getImageModel().getImageRepoName());
            acsDeployModel.setImageRepoTagName(deployK8sModel.getImageModel().getImageTag());
            String imageDigest = dockerService.pushImage(acsDeployModel, authorizationToken);
            // With one argument, isNoneBlank is true only for a non-null string that has some
            // non-whitespace character.
            if (org.apache.commons.lang3.StringUtils.isNoneBlank(imageDigest)) {
                finalImageWithDigest = String.format(formatImageWithDigest, imageDigest);
            }
            runProcessHandler.printInfo(String.format("Push image %s success. \n", imageName));
        } catch (Exception e) {
            runProcessHandler.printException(e);
            runProcessHandler.printError(
                    String.format("Push image %s failed:%s \n", imageName, ExceptionUtils.translate(e)));
            statDeployEnd(false, e.getMessage(), RDataModel.RecordPoint.ACS_DEPLOY);
            return "";
        }
        return finalImageWithDigest;
    }

    private void buildAndPushImage() {
        // The image address and the digest pattern both come from the K8s model's image settings.
        String imageName = deployK8sModel.getImageModel().getImageAddress();
        String imageWithDigest = deployK8sModel.getImageModel().getImageDigest();
        try {
            boolean pushSuccess = false;
            boolean buildSuccess = buildImage(imageName);
            String digest = "";
            if (buildSuccess) {
                digest = pushImage(imageName, imageWithDigest);
                // A push counts as successful only when pushImage returned a non-blank string, so
                // both an exception and a missing digest leave imageAddress unchanged.
                pushSuccess = org.apache.commons.lang3.StringUtils.isNoneBlank(digest);
            }
            if (pushSuccess) {
                imageAddress = imageName;
            }
        } finally {
            // Runs whether the build or push succeeded or threw, so the clients of both services
            // are reset after every attempt.
            dockerService.resetClients();
            acrService.resetClients();
        }
    }

    private boolean packageVersionValidate() {
        String packageVersion = "";
        String regionId = "";
        String appId ="";
        // Picks the version, region and app id from the model matching type; the K8s flavour reads
        // the version from its EdasK8sConfModel.
        switch (type) {
            case EDAS_TYPE:{
                packageVersion = deployEdasModel.getVersion();
                regionId = deployEdasModel.getRegion().getRegionId();
                appId = deployEdasModel.getApp().getAppId();
                break;
            }
            case EDAS_SERVERLESS_TYPE:{
                runProcessHandler.printError("error type(sae)");
                return false;
            }
            case EDAS_K8S_TYPE:{
                packageVersion = deployK8sModel.getEdasK8sConfModel().getPackageVersion();
                regionId = deployK8sModel.getRegion().getRegionId();
                appId = deployK8sModel.getApp().getAppId();
                break;
            }
            // Any other type value falls back to the plain EDAS model.
            default:{
                packageVersion = deployEdasModel.getVersion();
                regionId = deployEdasModel.getRegion().getRegionId();
                appId = deployEdasModel.getApp().getAppId();
                break;
            }
        }
        // A blank version means there is nothing to clash with, so the remote lookup is skipped.
        if (StringUtils.isBlank(packageVersion)) {
            return true;
        }
        try {
            List<String> versions = edasApiService.getHistoryDeployVersion(regionId,appId);
            // Exact string match against the app's history, e.g. history ["1.0", "1.1"] and
            // version "1.1" rejects the deploy.
            if (versions.contains(packageVersion)) {
                runProcessHandler.printError(
                        "The packageVersion/version already exist:" + packageVersion + ", Please reset it");
                runProcessHandler.notifyProcessTerminated(-1);
                return false;
            }
            return true;
        } catch (Exception e) {
            runProcessHandler.printError("validate packageVersion failed:" + e.getMessage());
            runProcessHandler.notifyProcessTerminated(-1);
        }
        return false;
    }


}
