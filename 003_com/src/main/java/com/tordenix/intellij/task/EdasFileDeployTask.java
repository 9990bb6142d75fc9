/*
 * Runs one deployment of an application package or container image to EDAS as a background task,
 * writing progress to a RunProcessHandler console. A constructor records the target model, sets
 * the target kind (type) and the artifact kind (deploy), and builds the account, Docker, registry,
 * upload, API and tracer services. run() then chains validate, startGuard, upload, deploy and
 * trace with short-circuit AND, so the first step that returns false ends the run. upload stores
 * downloadUrl or imageAddress for deploy, and deploy stores changeOrderId for trace. onComplete
 * turns this task's own SUCCESS or FAILED events into deploy-end statistics.
 */
package com.tordenix.intellij.task;

import com.tordenix.commons.cloudnative.AcrService;
import com.tordenix.commons.cloudnative.DockerService;
import com.tordenix.commons.cloudnative.model.AuthorizationToken;
import com.tordenix.commons.cloudnative.model.DockerModel;
import com.tordenix.commons.cloudnative.model.RegistoryType;
import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.exception.DeployException;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.model.acs.AcsDeployModel;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.edas.DeployEdasModel;
import com.tordenix.intellij.model.edas.DeployK8sModel;
import com.tordenix.intellij.model.edas.DeployServerlessModel;
import com.tordenix.intellij.model.edas.EdasK8sConfModel;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.service.edas.ChangeOrderTracerService;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.service.edas.EdasMinioService;
import com.tordenix.intellij.service.edas.EdasOssService;
import com.tordenix.intellij.service.edas.EdasUploadService;
import com.tordenix.intellij.service.edas.registry.cloud.EdasEnvironmentManager;
import com.tordenix.intellij.ui.ConnectTimeoutDialog;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.DockerUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EdasFileDeployTask extends AbstractTask {
    /**
     * Upper bound checked by checkFileValid: 1024 * 1024 * 500 = 524,288,000 bytes, a product that
     * still fits in an int before it is widened to long.
     */
    private static final long MAX_ALLOWED_FILE_LENGTH = 1024 * 1024
        * 500;
    private static final String STR_UOLOAD_FAILED = "Upload deployment file to OSS Failed ";
    private static final String STR_SEND_DEPLOY_REQUEST_FAIL = "Failed to send deploy request.";
    private static final String STR_DEPLOY_FAIL = "DEPLOY FAILED";
    private static final String STR_SEPERATOR = "------------------------------------------------------------------------";

    /**
     * Target kind, one of the *_TYPE constants below; set once by a constructor and read by every
     * step to pick the model it uses.
     */
    private volatile int type;
    /**
     * edas
     */
    private static final int EDAS_TYPE = 1;
    /**
     * serverless
     */
    private static final int EDAS_SERVERLESS_TYPE = 2;

    /**
     * edas k8s type
     */
    private static final int EDAS_K8S_TYPE = 3;

    /**
     * Artifact kind, one of MAVEN, FILE, IMAGE or BUILD_IMAGE; the K8s constructor leaves it 0
     * when the deploy type matches none of its four strings, which sends upload down the file path
     * with a null artifactPath, so checkFileValid rejects it.
     */
    private volatile int deploy;

    private static final int MAVEN = 1;

    private static final int FILE = 2;

    private static final int IMAGE = 3;

    private static final int BUILD_IMAGE = 4;

    private static final int GRADLE = 5;


    /**
     * Only the model matching type is set by a constructor; the others stay null, so every read of
     * a model is guarded by a type check.
     */
    private DeployEdasModel deployEdasModel;
    private DeployServerlessModel deployServerlessModel;
    private DeployK8sModel deployK8sModel;

    private RunProcessHandler runProcessHandler;
    /**
     * Local file uploaded in the MAVEN and FILE modes: the target path for Maven, the chosen
     * artifact otherwise.
     */
    private String artifactPath;

    /**
     * Image sent with the K8s deploy call; set by the constructor in IMAGE mode and by
     * buildAndPushImage after a successful push in BUILD_IMAGE mode.
     */
    private String imageAddress;

    private EdasUploadService edasOssService;

    private EdasApiService edasApiService;

    private ChangeOrderTracerService tracerService;

    private DockerService dockerService;

    private AcrService acrService;


    /**
     * Written at the end of run and by the guard thread, hence volatile.
     */
    private volatile boolean finish = false;

    /**
     * Produced by upload and consumed by deploy for package deployments.
     */
    private String downloadUrl;

    /**
     * Produced by deploy and consumed by trace.
     */
    private String changeOrderId;

    private boolean useProxy;

    private String proxyHost;

    private Integer proxyPort;

    /**
     * Classic EDAS target: only the exact string maven selects the target path; any other deploy
     * type, including null, is treated as a file upload of the artifact path.
     */
    public EdasFileDeployTask(DeployEdasModel edasModel, RunProcessHandler runProcessHandler, boolean useProxy,
            String proxyHost, Integer proxyPort) {
        this.deployEdasModel = edasModel;
        this.type = EDAS_TYPE;
        this.runProcessHandler = runProcessHandler;
        this.useProxy = useProxy;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        if ("maven".equals(deployEdasModel.getDeployType())) {
            artifactPath = edasModel.getTargetPath();
            deploy = MAVEN;
        } else {
            artifactPath = edasModel.getArtifactPath();
            deploy = FILE;
        }
        // Runs last because the choice of upload service reads useProxy, proxyHost and proxyPort
        // assigned above.
        initService(runProcessHandler);
    }

    /**
     * EDAS Kubernetes target, where the deploy type string picks one of four artifact modes. For
     * dockerfile no image address is taken here, since it is filled in only after the image is
     * pushed.
     */
    public EdasFileDeployTask(DeployK8sModel k8sModel, RunProcessHandler runProcessHandler, boolean useProxy,
            String proxyHost, Integer proxyPort) {
        this.deployK8sModel = k8sModel;
        this.type = EDAS_K8S_TYPE;
        this.runProcessHandler = runProcessHandler;
        this.useProxy = useProxy;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        if ("maven".equals(deployK8sModel.getDeployType())) {
            artifactPath = k8sModel.getTargetPath();
            deploy = MAVEN;
        } else if ("file".equals(deployK8sModel.getDeployType())) {
            artifactPath = k8sModel.getArtifactPath();
            deploy = FILE;
        } else if ("image".equals(deployK8sModel.getDeployType())) {
            imageAddress = k8sModel.getImageModel().getImageAddress();
            deploy = IMAGE;
        } else if ("dockerfile".equals(deployK8sModel.getDeployType())) {
            deploy = BUILD_IMAGE;
        }

        initService(runProcessHandler);
    }

    @Override
    public void run() {
        // All three ids are generated up front, but only the one for the current type is used for
        // the start statistic, the step events and the success event.
        String traceId = "";
        String edasTraceId = PluginUtils.generateTraceId(EventTypeEnum.EDAS);
        String serverlessTraceId = PluginUtils.generateTraceId(EventTypeEnum.EDAS_SERVERLESS);
        String k8sTraceId = PluginUtils.generateTraceId(EventTypeEnum.EDAS_K8S);

        if(type == EDAS_TYPE){
            statDeployStart("",new REvent(EventTypeEnum.EDAS,edasTraceId));
            traceId = edasTraceId;
        }else if(type == EDAS_SERVERLESS_TYPE){
            statDeployStart("",new REvent(EventTypeEnum.EDAS_SERVERLESS,serverlessTraceId));
            traceId = serverlessTraceId;
        }else if(type == EDAS_K8S_TYPE){
            statDeployStart("",new REvent(EventTypeEnum.EDAS_K8S,k8sTraceId));
            traceId = k8sTraceId;
        }

        long begin = System.currentTimeMillis();
        // Short-circuit order matters: the guard thread starts only after validation passes, and
        // each later step depends on state stored by the one before. A failing step prints its own
        // message, and most also fire a FAILED event.
        boolean success = validate() && startGuard() && upload(traceId)
                && deploy(traceId) && trace(traceId);

        long end = System.currentTimeMillis();
        if (success) {
            runProcessHandler.printInfo("Deploy application successfully!");
            // Elapsed milliseconds are shown as seconds with three decimals, e.g. 12345 ms prints
            // Total time: 12.345 s.
            runProcessHandler.printInfo(
                String.format("Total time: %.3f s", (end - begin) / 1000F));

            SimpleDateFormat sdf =  new SimpleDateFormat();
            sdf.applyPattern("yyyy-MM-dd HH:mm:ss a");
            Date date = new Date();
            String message = "Finished at:"+sdf.format(date);
            runProcessHandler.printInfo(message);

            // Terminating with exit code 0 also lets the guard thread leave its polling loop
            // within about a second.
            runProcessHandler.notifyProcessTerminated(0);

            TaskEvent event = new TaskEvent(this, TaskStatus.SUCCESS, null,traceId);
            notifyListeners(event);

        } else {
            // A failing step has usually already terminated the handler with -1, and most have
            // notified listeners; here only termination is done.
            runProcessHandler.notifyProcessTerminated(-1);
        }
        finish = true;
    }

    private void initService(RunProcessHandler runProcessHandler) {
        // Requires a default account, whose key pair feeds the registry service used to get push
        // tokens.
        AccountModel accountModel = AccountUtils.getDefaultAccount();
        acrService = new AcrService(accountModel.getAk(), accountModel.getSecret());
        DockerModel dockerModel = DockerUtils.getModelOrDefault();
        dockerService = new DockerService(dockerModel, runProcessHandler);
        // Upload backend: the MinIO-based service for the community environment, else the OSS
        // service with or without the configured proxy.
        if (EdasEnvironmentManager.isUsingCommunityVersion()) {
            edasOssService = new EdasMinioService(runProcessHandler);
        } else if (useProxy) {
            edasOssService = new EdasOssService(runProcessHandler, proxyHost, proxyPort);
        } else {
            edasOssService = new EdasOssService(runProcessHandler);
        }
        edasApiService = new EdasApiService(runProcessHandler);
        tracerService = new ChangeOrderTracerService(runProcessHandler);
        // Registers this task as its own listener so the events fired by run and the steps come
        // back through onComplete.
        addListener(this);
    }

    /**
     * Always returns true so it can sit in the run chain. The spawned thread checks the process
     * state once per second, so stopping can lag termination by up to a second; termination may
     * come from the user or from run itself, and afterwards the task is marked finished.
     */
    private boolean startGuard() {
        // stops upload and tracing once the process has been terminated
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    do {
                        Thread.sleep(1000);
                    } while (!runProcessHandler.isProcessTerminated());
                    edasOssService.stop();
                    tracerService.stop();
                    finish = true;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        },"EdasFileDeployTask guard thread").start();
        return true;
    }

    private boolean validate() {
        // Only Maven deployments need a non-blank target path; other modes go straight to the
        // package version check.
        if ((type == EDAS_TYPE) && "maven".equals(deployEdasModel.getDeployType())) {
            if (StringUtils.isBlank(deployEdasModel.getTargetPath())) {
                runProcessHandler.printError("Maven Goal should be not empty");
                runProcessHandler.notifyProcessTerminated(-1);
                return false;
            }
        } else if ((type == EDAS_SERVERLESS_TYPE) && "maven".equals(deployServerlessModel.getDeployType())) {
            if (StringUtils.isBlank(deployServerlessModel.getTargetPath())) {
                runProcessHandler.printError("Maven Goal should be not empty");
                runProcessHandler.notifyProcessTerminated(-1);
                return false;
            }
        } else if ((type == EDAS_K8S_TYPE) && "maven".equals(deployK8sModel.getDeployType())) {
            if (StringUtils.isBlank(deployK8sModel.getTargetPath())) {
                runProcessHandler.printError("Maven Goal should be not empty");
                runProcessHandler.notifyProcessTerminated(-1);
                return false;
            }
        }

        // Reached only when the Maven check passed or did not apply.
        return packageVersionValidate();
    }

    private boolean upload(String traceId) {
        // Image deployments have nothing to upload; deploy later sends an image address instead of
        // a download URL.
        if ((type == EDAS_SERVERLESS_TYPE) && deploy == IMAGE) {
            //serverless image
            return true;
        }

        if ((type == EDAS_K8S_TYPE) && deploy == IMAGE) {
            // k8s : image
            return true;
        }

        // Builds and pushes, then goes on to deploy either way; buildAndPushImage reports its own
        // errors and sets imageAddress only when the push returned a digest.
        if((type == EDAS_K8S_TYPE) && deploy == BUILD_IMAGE){
            //build and push image
            buildAndPushImage(traceId);
            return true;
        }

        try {
            runProcessHandler.printInfo("Deployment File is Uploading...");
            // Throws DeployException for an empty path, a missing path, a non-file or an oversized
            // file, which the first catch below reports with its message.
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
            // The upload service places the file for this region and application; the returned URL
            // is what deploy sends to EDAS.
            downloadUrl = edasOssService.upload(regionId, appId, new File(artifactPath));
            runProcessHandler.printInfo("Upload success, download url is : " + downloadUrl);
            return true;
        } catch (DeployException e) {
            runProcessHandler.printError(STR_UOLOAD_FAILED + ":" + e.getMessage());
            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED,e.getMessage(),traceId );
            notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        } catch (Exception e) {
            // Unexpected errors print the full stack trace to the console but put only the generic
            // upload-failed text into the event.
            runProcessHandler.printInfo("");
            runProcessHandler.printInfo(STR_UOLOAD_FAILED + ":" + ExceptionUtils.getExceptionStack(e));
            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED,STR_UOLOAD_FAILED,traceId );
            notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        }
        return false;
    }

    /**
     * Makes up to 10 attempts. A DeployException ends the step at once without retry, while any
     * other exception is remembered and retried after a one second pause, so a persistent failure
     * waits about ten seconds before the stack of the last exception is printed.
     */
    private boolean deploy(String traceId) {
        Exception ex = null;
        for (int i = 0; i < 10; i++) {
            // Checked before every attempt so that a stop during the retries ends the step without
            // sending another request.
            if (runProcessHandler.isProcessTerminated()) {
                runProcessHandler.printInfo("Deploy stopped.\n");
                return false;
            }
            try {
                runProcessHandler.printInfo("Sending deploy request to EDAS...");
                if (type == EDAS_TYPE) {
                    changeOrderId = edasApiService.deployPackage(deployEdasModel, downloadUrl);
                } else if (type == EDAS_SERVERLESS_TYPE) {
                    // Serverless: an image deployment sends the model's image address, any other
                    // sends the uploaded package URL.
                    String url = deploy == IMAGE ? deployServerlessModel.getImageAddress() : downloadUrl;
                    changeOrderId = edasApiService.deployServerlessPackage(deployServerlessModel,
                            deploy == IMAGE, url);
                } else if (type == EDAS_K8S_TYPE) {
                    // Both IMAGE and BUILD_IMAGE count as image deployments and send imageAddress;
                    // MAVEN and FILE send downloadUrl.
                    String url =  ((deploy == IMAGE || deploy == BUILD_IMAGE)? imageAddress : downloadUrl);
                    changeOrderId = edasApiService.deployK8sPackage(deployK8sModel,
                            deploy == IMAGE || deploy == BUILD_IMAGE, url);
                    // Runs only after the request returned without an exception, leaving the model
                    // with a fresh, empty K8s configuration object.
                    deployK8sModel.setEdasK8sConfModel(new EdasK8sConfModel());
                }
                runProcessHandler.printInfo("Deploy request sent, changeOrderId is: " + changeOrderId);
                return true;
            }catch(DeployException e){
                runProcessHandler.printError(STR_DEPLOY_FAIL);
                runProcessHandler.printError(STR_SEPERATOR);
                runProcessHandler.printError(e.getMessage());
                runProcessHandler.printError(STR_SEPERATOR);
                TaskEvent event = new TaskEvent(this, TaskStatus.FAILED,e.getMessage(),traceId );
                notifyListeners(event);
                runProcessHandler.notifyProcessTerminated(-1);
                return false;
            }catch (Exception e) {
                ex = e;
                // i counts from 0, so the first failure prints Retrying (1times) and the last
                // prints Retrying (10times).
                runProcessHandler.printInfo("Failed to send deploy request. Retrying ("  + (i + 1) + "times).\n");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // ex holds the exception from the tenth failed attempt.
        runProcessHandler.printError(STR_SEND_DEPLOY_REQUEST_FAIL + "\n" + ExceptionUtils.getExceptionStack(ex)
                + "\n\n");

        TaskEvent event = new TaskEvent(this, TaskStatus.FAILED,STR_SEND_DEPLOY_REQUEST_FAIL,traceId );
        notifyListeners(event);
        runProcessHandler.notifyProcessTerminated(-1);
        return false;
    }

    /**
     * Returns the tracer's own result, so a false from tracing fails run without an event from
     * this method; only exceptions produce a FAILED event here.
     */
    private boolean trace(String traceId) {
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
            return tracerService.trace(regionId, changeOrderId);
        } catch (DeployException e) {
            runProcessHandler.printError(e.getMessage());
            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED, e.getMessage(),traceId);
            notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        } catch (Exception e) {
            runProcessHandler.printError(ExceptionUtils.getExceptionStack(e));
            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED, STR_DEPLOY_FAIL,traceId);
            notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        }
        return false;
    }

    /**
     * Checks run in order: empty path, existence, regular file, then size, so a directory is
     * reported as not a file before its length is read. A file of exactly 524,288,000 bytes
     * passes; one byte more fails.
     */
    private void checkFileValid(String path) throws DeployException {
        if (path == null || path.isEmpty()) {
            throw new DeployException("file is not allowed to be empty");
        }
        File file = new File(path);
        if (!file.exists()) {
            throw new DeployException("file not exist.path:" + path);
        }
        if (!file.isFile()) {
            throw new DeployException(path + " is not a file");
        }
        if (file.length() > MAX_ALLOWED_FILE_LENGTH) {
            throw new DeployException("exceed max length of 500MB");
        }
    }

    @Override
    public void onComplete(TaskEvent event) {
        // Maps the task status to a deploy-end statistic tagged with the event type for this
        // target; statuses other than SUCCESS and FAILED are ignored.
        switch (event.getStatus()) {
            case SUCCESS:
                if(type == EDAS_TYPE){
                    statDeployEnd(true,event.getMsg(),new REvent(EventTypeEnum.EDAS,event.getTraceId()));
                }else if(type == EDAS_SERVERLESS_TYPE){
                    statDeployEnd(true,event.getMsg(),new REvent(EventTypeEnum.EDAS_SERVERLESS,event.getTraceId()));
                }else if(type == EDAS_K8S_TYPE){
                    statDeployEnd(true,event.getMsg(),new REvent(EventTypeEnum.EDAS_K8S,event.getTraceId()));
                }
                break;
            case FAILED:
                if(type == EDAS_TYPE){
                    statDeployEnd(false,event.getMsg(),new REvent(EventTypeEnum.EDAS,event.getTraceId()));
                }else if(type == EDAS_SERVERLESS_TYPE){
                    statDeployEnd(false,event.getMsg(),new REvent(EventTypeEnum.EDAS_SERVERLESS,event.getTraceId()));
                }else if(type == EDAS_K8S_TYPE){
                    statDeployEnd(false,event.getMsg(),new REvent(EventTypeEnum.EDAS_K8S,event.getTraceId()));
                }
                break;
        }
    }

    private boolean buildImage(String imageName, String traceId) {
        // Only the Dockerfile's file name is passed to the build, together with the configured
        // context directory; its own directory is dropped.
        String dockerFileName = new File(deployK8sModel.getDockerfile()).getName();
        runProcessHandler.printInfo("");
        runProcessHandler.printInfo(String.format("Build image %s starts", imageName));
        try {
            dockerService.buildImage(deployK8sModel.getContextDir(), dockerFileName, imageName);
            runProcessHandler.printInfo(String.format("Build image %s success \n", imageName));
            return true;
        } catch (ConnectTimeoutException e1) {
            // Connection timeouts open a dialog on the UI thread instead of printing an error, and
            // record no failure statistic.
            ExecutionUtils.invokeLater(() ->{
                new ConnectTimeoutDialog().show();
            });
         return false;
        } catch (Exception e) {
            runProcessHandler.printException(e);
            runProcessHandler.printError(String.format("Build image %s failed:%s \n", imageName, ExceptionUtils.translate(e)));
            // Other failures are recorded under the ACS deploy event type, not the EDAS type used
            // for the rest of the run.
            statDeployEnd(false, e.getMessage(), new REvent(EventTypeEnum.ACS_DEPLOY,traceId));
            return false;
        }
    }

    /**
     * Returns the image reference with its digest on success, null when the push succeeded but
     * returned a blank digest, and an empty string on any failure, so the caller treats null and
     * empty alike.
     */
    private String pushImage(String imageName, String formatImageWithDigest, String traceId) {
        String finalImageWithDigest = null;
        runProcessHandler.printInfo(String.format("Push image %s starts", imageName));
        try {
            AuthorizationToken authorizationToken;
            // Uses the current registry token when one exists, otherwise asks the registry service
            // for a token in the application's region.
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
            // The registry endpoint kind comes from the image name prefix, e.g. an image starting
            // with registry-vpc. is pushed over REGISTRY_VPC; any other prefix throws, and the
            // generic catch below turns that into an empty result.
            if (imageName.startsWith("registry.")) {
                acsDeployModel.setRegistoryType(RegistoryType.REGISTRY);
            } else if (imageName.startsWith("registry-vpc.")) {
                acsDeployModel.setRegistoryType(RegistoryType.REGISTRY_VPC);
            } else if (imageName.startsWith("registry-internal.")) {
                acsDeployModel.setRegistoryType(RegistoryType.REGISTRY_INTERNAL);
            } else {
                throw new DeployException("Image url error, only support registry, registry-vpc, registry-internal");
            }

            String imageDigest = dockerService.pushImage(authorizationToken, acsDeployModel.getRegistoryType(),
                    acsDeployModel.getImageRepoRegionId(), acsDeployModel.getImageRepoNamespace(), acsDeployModel.getImageRepoName(), acsDeployModel.getImageRepoTagName());
            if (org.apache.commons.lang3.StringUtils.isNoneBlank(imageDigest)) {
                // formatImageWithDigest is used as a format string with the digest as its single
                // argument, e.g. img@%s with digest d1 gives img@d1.
                finalImageWithDigest = String.format(formatImageWithDigest, imageDigest);
            }
            runProcessHandler.printInfo(String.format("Push image %s success. \n", imageName));
            return finalImageWithDigest;
        } catch(ConnectTimeoutException e1){
            ExecutionUtils.invokeLater(() ->{
                new ConnectTimeoutDialog().show();
            });
            return "";
        } catch (Exception e) {
            runProcessHandler.printException(e);
            runProcessHandler.printError(String.format("Push image %s failed:%s \n", imageName, ExceptionUtils.translate(e)));
            statDeployEnd(false, e.getMessage(), new REvent(EventTypeEnum.ACS_DEPLOY,traceId));
            return "";
        }
    }

    /**
     * The push runs only after a successful build. Success is judged by a non-blank result, so
     * both null and empty results from pushImage leave imageAddress unchanged; on success the
     * plain image name, not the digest form, becomes imageAddress.
     */
    private void buildAndPushImage(String traceId) {
        //build image and push
        String imageName = deployK8sModel.getImageModel().getImageAddress();
        String imageWithDigest = deployK8sModel.getImageModel().getImageDigest();

        boolean pushSuccess = false;
        String digest = "";

        boolean buildSuccess = buildImage(imageName,traceId);
        if(buildSuccess){
            digest = pushImage(imageName, imageWithDigest,traceId);
            if (org.apache.commons.lang3.StringUtils.isNoneBlank(digest)) {
                pushSuccess = true;
            }
        }

        if(pushSuccess){
            imageAddress = imageName;
        }
    }

    /**
     * Rejects a package version already deployed for the application. A blank version skips the
     * remote lookup and passes, while the serverless type is refused outright without terminating
     * the handler, which run then does.
     */
    private boolean packageVersionValidate(){
        String packageVersion = "";
        String regionId = "";
        String appId = "";
        switch (type){
            case EDAS_SERVERLESS_TYPE:
                runProcessHandler.printError("error type(sae)");
                return false;
            case EDAS_K8S_TYPE:
                packageVersion = deployK8sModel.getEdasK8sConfModel().getPackageVersion();
                regionId = deployK8sModel.getRegion().getRegionId();
                appId = deployK8sModel.getApp().getAppId();
                break;
            case  EDAS_TYPE:
            // Types outside the two cases above fall through to the classic EDAS model.
            default:
                packageVersion = deployEdasModel.getVersion();
                regionId = deployEdasModel.getRegion().getRegionId();
                appId = deployEdasModel.getApp().getAppId();
                break;
        }
        if(StringUtils.isBlank(packageVersion)){
            return true;
        }
        try {
            // Any error while fetching the version history fails validation instead of letting the
            // deployment go ahead.
            List<String> versions = edasApiService.getHistoryDeployVersion(regionId, appId);
            if(versions.contains(packageVersion)){
                // 版本号已存在，退出当前流程
                runProcessHandler.printError("The packageVersion/version already exist:" + packageVersion + ", Please reset it");
                runProcessHandler.notifyProcessTerminated(-1);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            runProcessHandler.printError("validate packageVersion failed:" + e.getMessage());
            runProcessHandler.notifyProcessTerminated(-1);
            return false;
        }
    }
}
