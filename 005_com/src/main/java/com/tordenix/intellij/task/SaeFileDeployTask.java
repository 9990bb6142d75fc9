/*
 * Deploys an application to SAE from a packaged file or a container image, printing progress to a
 * run process handler. The constructor picks the deploy mode and artifact source from the model's
 * deploy type. run() then chains validate, startGuard, upload, deploy and trace with short-circuit
 * AND, so the first step that returns false ends the pipeline. Upload stores the OSS download URL
 * and package version in fields that deploy reads, and deploy stores the change order id that
 * trace reads, so these steps must run in that order. A guard thread shares the OSS and tracer
 * services and the finish flag, and outcomes reach listeners, including this task through
 * onComplete, as TaskEvents.
 */
package com.tordenix.intellij.task;

import com.tordenix.commons.exception.DeployException;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.model.edas.DeployServerlessModel;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.service.sae.SaeApiService;
import com.tordenix.intellij.service.sae.SaeChangeOrderTracerService;
import com.tordenix.intellij.service.sae.SaeOssService;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.GradleProjectUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaeFileDeployTask extends AbstractTask {
    /**
     * Upload size ceiling in bytes: 1024 * 1024 * 500 = 524,288,000, which fits in int arithmetic
     * before widening to long; checkFileValid rejects any longer file.
     */
    private static final long MAX_ALLOWED_FILE_LENGTH = 1024 * 1024 * 500;
    private static final String STR_UOLOAD_FAILED = "Upload deployment file to OSS Failed ";
    private static final String STR_SEND_DEPLOY_REQUEST_FAIL = "Failed to send deploy request.";
    private static final String STR_DEPLOY_FAIL = "DEPLOY FAILED";
    private static final String STR_SEPERATOR = "------------------------------------------------------------------------";

    /**
     * Deploy mode chosen in the constructor. It stays 0 when the deploy type matches none of the
     * four strings, which leaves artifactPath null, so upload fails in checkFileValid with the
     * empty-file message.
     */
    private volatile int deploy;

    /**
     * Mode codes stored in deploy; IMAGE is the only one that skips upload and sends an image
     * address instead of a download URL.
     */
    private static final int MAVEN = 1;
    private static final int FILE = 2;
    private static final int IMAGE = 3;
    private static final int GRADLE = 5;

    // task param
    private DeployServerlessModel deployServerlessModel;
    private RunProcessHandler runProcessHandler;
    private String artifactPath;
    private String imageAddress;

    private SaeOssService saeOssService;
    private SaeApiService saeApiService;
    private SaeChangeOrderTracerService saeTracerService;

    /**
     * Set true at the end of run() and also by the guard thread once it sees the process
     * terminated.
     */
    private volatile boolean finish = false;
    /**
     * Values handed between steps: upload sets downloadUrl and tmpPackageVersion for deploy, and
     * deploy sets changeOrderId for trace.
     */
    private String downloadUrl;
    private String changeOrderId;
    private String tmpPackageVersion;

    public SaeFileDeployTask(DeployServerlessModel serverlessModel,
                             RunProcessHandler runProcessHandler) {
        this.deployServerlessModel = serverlessModel;
        this.runProcessHandler = runProcessHandler;

        // Maven deploys read the target path, file and gradle deploys read the artifact path
        // (gradle through GradleProjectUtils), and image deploys read only the image address.
        if ("maven".equals(deployServerlessModel.getDeployType())) {
            this.artifactPath = serverlessModel.getTargetPath();
            deploy = MAVEN;
        } else if ("file".equals(deployServerlessModel.getDeployType())) {
            this.artifactPath = serverlessModel.getArtifactPath();
            deploy = FILE;
        } else if ("image".equals(deployServerlessModel.getDeployType())) {
            this.imageAddress = serverlessModel.getImageAddress();
            deploy = IMAGE;
        } else if ("gradle".equals(deployServerlessModel.getDeployType())) {
            this.artifactPath = GradleProjectUtils.analyzeGradleArtifactPath(serverlessModel.getArtifactPath());
            deploy = GRADLE;
        }

        // Registers this task as its own listener, so every event it raises also reaches
        // onComplete.
        initService(runProcessHandler);
    }

    @Override
    public void run() {
        String packageVersion = deployServerlessModel.getPackageVersion();
        String traceId = PluginUtils.generateTraceId(EventTypeEnum.DEPLOY);

        long begin = System.currentTimeMillis();
        // Each step returns false after reporting its own failure, and the steps after it are
        // skipped; startGuard always returns true and only launches the watcher thread.
        boolean success = validate() &&
                startGuard() &&
                upload(packageVersion, traceId) &&
                deploy(traceId) &&
                trace(traceId);
        long end = System.currentTimeMillis();

        if (success) {
            runProcessHandler.printInfo("Deploy application successfully!");
            // Elapsed milliseconds shown as seconds, e.g. 12345 ms prints as "12.345 s".
            runProcessHandler.printInfo(String.format("Total time: %.3f s", (float) (end - begin) / 1000));
            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyPattern("yyyy-MM-dd HH:mm:ss a");
            Date date = new Date();
            String message = "Finished at:" + sdf.format(date);
            runProcessHandler.printInfo(message);
            runProcessHandler.notifyProcessTerminated(0);

            TaskEvent event = new TaskEvent(this, TaskStatus.SUCCESS, null, traceId);
            notifyListeners(event);
        } else {
            // Steps that fail through an exception have already notified listeners with FAILED;
            // here only the exit code -1 is reported.
            runProcessHandler.notifyProcessTerminated(-1);
        }
        this.finish = true;
    }

    private void initService(RunProcessHandler runProcessHandler) {
        this.saeOssService = new SaeOssService(runProcessHandler);
        this.saeApiService = new SaeApiService();
        this.saeTracerService = new SaeChangeOrderTracerService(runProcessHandler);
        this.addListener(this);
    }


    /**
     * Polls the handler once a second. When the run process is terminated, it stops the OSS upload
     * and the change order tracer and marks the task finished. Any throwable, including
     * interruption of the sleep, ends the loop after its stack trace is printed.
     */
    private boolean startGuard() {
        // Start a thread to listen to process terminate event.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Thread.sleep(1000);
                        if (runProcessHandler.isProcessTerminated()) {
                            saeOssService.stop();
                            saeTracerService.stop();
                            finish = true;
                            return;
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, "SaeFileDeployTask guard thread").start();
        return true;
    }

    private boolean validate() {
        if ("maven".equals(deployServerlessModel.getDeployType()) &&
                StringUtils.isBlank(deployServerlessModel.getTargetPath())) {
            runProcessHandler.printError("Maven Goal should be not empty");
            runProcessHandler.notifyProcessTerminated(-1);
            return false;
        }
        return true;
    }

    private boolean upload(String packageVersion, String traceId) {
        if (deploy == IMAGE) {
            return true;
        }

        // A blank version is replaced by the current time as ddHHmmss; for example, the 5th at
        // 14:03:09 gives 05140309.
        if(StringUtils.isBlank(packageVersion)) {
            tmpPackageVersion = new SimpleDateFormat("ddHHmmss").format(new Date());
        } else {
            tmpPackageVersion = packageVersion;
        }


        try {
            runProcessHandler.printInfo("Deployment File is Uploading...");

            checkFileValid(artifactPath);
            String regionId = "";
            String appId = "";
            regionId = deployServerlessModel.getRegion().getRegionId();
            appId = deployServerlessModel.getApp().getAppId();
            // The artifact is uploaded under the region and app ids with the chosen version, and
            // the returned URL is kept for deploy.
            downloadUrl = saeOssService.upload(regionId, appId, new File(artifactPath), tmpPackageVersion);

            runProcessHandler.print("\n");
            runProcessHandler.printInfo("Upload success, download url is : " + downloadUrl);
            return true;
        } catch (DeployException e) {
            // DeployException messages go to listeners unchanged; other exceptions send the fixed
            // upload-failed text and print the full stack.
            runProcessHandler.printError(STR_UOLOAD_FAILED + ":" + e.getMessage());

            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED, e.getMessage(), traceId);
            notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        } catch (Exception e) {
            runProcessHandler.printInfo("");
            runProcessHandler.printInfo(STR_UOLOAD_FAILED + ":" + ExceptionUtils.getExceptionStack(e));

            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED, STR_UOLOAD_FAILED, traceId);
            notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        }

        return false;
    }

    private boolean deploy(String traceId) {
        try {
            runProcessHandler.printInfo("Sending deploy request to SAE...");
            // Image deploys send the model's image address, and the other modes send the URL
            // stored by upload. For image deploys upload returns before setting tmpPackageVersion,
            // so on a fresh task the version passed here is null.
            String url = deploy == IMAGE ? deployServerlessModel.getImageAddress() : downloadUrl;
            changeOrderId = saeApiService.deployServerlessPackage(deployServerlessModel, deploy == IMAGE, url, tmpPackageVersion);
            runProcessHandler.printInfo("Deploy request sent, changeOrderId is: " + changeOrderId);
            return true;
        }catch (DeployException e) {
            runProcessHandler.printError(STR_DEPLOY_FAIL);
            runProcessHandler.printError(STR_SEPERATOR);
            runProcessHandler.printError(e.getMessage());
            runProcessHandler.printError(STR_SEPERATOR);

            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED, e.getMessage(), traceId);
            notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        } catch (Exception e) {
            runProcessHandler.printError(STR_SEND_DEPLOY_REQUEST_FAIL + "\n" + ExceptionUtils.getExceptionStack(e) + "\n\n");

            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED, STR_SEND_DEPLOY_REQUEST_FAIL, traceId);
            notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        }
        return false;
    }

    /**
     * Follows the change order until the tracer returns. Its boolean becomes the run's outcome,
     * and a false from it ends the run without a FAILED event from this method.
     */
    private boolean trace(String traceId) {
        try {
            runProcessHandler.printInfo("Starting to trace change order...");
            String regionId = deployServerlessModel.getRegion().getRegionId();
            return saeTracerService.trace(regionId, changeOrderId);
        } catch (DeployException e) {
            runProcessHandler.printError(e.getMessage());

            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED, e.getMessage(), traceId);
            notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        } catch (Exception e) {
            runProcessHandler.printError(ExceptionUtils.getExceptionStack(e));

            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED, STR_DEPLOY_FAIL, traceId);
            notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        }
        return false;
    }

    /**
     * Checks run in order: non-empty path, existing, a regular file, at most
     * MAX_ALLOWED_FILE_LENGTH bytes. The first check that fails throws a DeployException with its
     * own message.
     */
    private void checkFileValid(String path) throws DeployException {
        if (path == null || path.isEmpty()) {
            throw new DeployException("file is not allowed to be empty");
        }
        File file = new File(path);
        if (!file.exists()) {
            throw new DeployException("file not exist." + "path:" + path);
        }
        if (!file.isFile()) {
            throw new DeployException("" + path + " is not a file");
        }
        if (file.length() > MAX_ALLOWED_FILE_LENGTH) {
            throw new DeployException("exceed max length of 500MB");
        }
    }

    @Override
    public void onComplete(TaskEvent event) {
        switch (event.getStatus()) {
            case SUCCESS:
                statDeployEnd(true, event.getMsg(), new REvent(EventTypeEnum.EDAS_SERVERLESS, event.getTraceId()));
                break;
            case FAILED:
                statDeployEnd(false, event.getMsg(), new REvent(EventTypeEnum.EDAS_SERVERLESS, event.getTraceId()));
                break;
            default:
                break;
        }
    }
}
