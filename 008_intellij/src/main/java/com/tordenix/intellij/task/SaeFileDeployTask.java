/*
 * Runs one deployment to SAE from a Maven-built artifact, a local file or a container image,
 * chosen by the model's deploy type. run chains validation, a guard thread, upload to OSS, the
 * deploy request and change-order tracing with short-circuit &&, so the first step that returns
 * false stops the rest. Steps hand results on through fields: upload sets downloadUrl and
 * tmpPackageVersion for deploy, and deploy sets changeOrderId for trace. A failing step prints the
 * error, sends a FAILED TaskEvent and terminates the run handler with -1; the task listens to its
 * own events, so onComplete turns them into deploy statistics.
 */
package com.tordenix.intellij.task;

import com.tordenix.commons.exception.DeployException;
import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.model.edas.DeployServerlessModel;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.service.sae.SaeApiService;
import com.tordenix.intellij.service.sae.SaeChangeOrderTracerService;
import com.tordenix.intellij.service.sae.SaeOssService;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SAE 部署任务（Maven、文件或镜像）
 */
public class SaeFileDeployTask extends AbstractTask {
    /**
     * 500 × 1024 × 1024 = 524,288,000 bytes; checkFileValid rejects only files strictly longer
     * than this.
     */
    private static final long MAX_ALLOWED_FILE_LENGTH = 500 * 1024 * 1024L;

    private static final String STR_UOLOAD_FAILED = "Upload deployment file to OSS Failed ";
    private static final String STR_SEND_DEPLOY_REQUEST_FAIL = "Failed to send deploy request.";
    private static final String STR_DEPLOY_FAIL = "DEPLOY FAILED";
    private static final String STR_SEPERATOR = "------------------------------------------------------------------------";

    // 部署方式
    private volatile int deploy;
    // Maven 部署
    private static final int MAVEN = 1;
    // 文件部署
    private static final int FILE = 2;
    // 镜像部署
    private static final int IMAGE = 3;

    private DeployServerlessModel deployServerlessModel;
    private RunProcessHandler runProcessHandler;

    private String artifactPath;
    private String imageAddress;

    private SaeOssService saeOssService;
    private SaeApiService saeApiService;
    private SaeChangeOrderTracerService saeTracerService;

    /**
     * Set at the end of run and by the guard thread; volatile makes the write from either thread
     * visible to the other.
     */
    private volatile boolean finish = false;

    private String downloadUrl;

    /**
     * Returned by the deploy request and passed to the tracer in trace.
     */
    private String changeOrderId;

    /**
     * Version label sent with the deploy request; it stays null for image deployments because
     * upload returns before setting it.
     */
    private String tmpPackageVersion;

    public SaeFileDeployTask(final DeployServerlessModel serverlessModel, RunProcessHandler runProcessHandler) {
        deployServerlessModel = serverlessModel;
        this.runProcessHandler = runProcessHandler;

        // An unrecognised deploy type leaves deploy at 0 and both paths null, so run takes the
        // file route and checkFileValid fails with "file is not allowed to be empty".
        if ("maven".equals(deployServerlessModel.getDeployType())) {
            artifactPath = serverlessModel.getTargetPath();
            deploy = MAVEN;
        } else if ("file".equals(deployServerlessModel.getDeployType())) {
            artifactPath = serverlessModel.getArtifactPath();
            deploy = FILE;
        } else if ("image".equals(deployServerlessModel.getDeployType())) {
            imageAddress = serverlessModel.getImageAddress();
            deploy = IMAGE;
        }

        initService(runProcessHandler);
    }

    @Override
    public void run() {
        String packageVersion = deployServerlessModel.getPackageVersion();

        long begin = System.currentTimeMillis();
        // && evaluates left to right and stops at the first false, so the guard thread starts only
        // after validation and tracing runs only after a deploy request was sent.
        boolean success = validate()
                && startGuard()
                && upload(packageVersion)
                && deploy()
                && trace();

        long end = System.currentTimeMillis();
        if (success) {
            runProcessHandler.printInfo("Deploy application successfully!");
            // Elapsed milliseconds become seconds with three decimals; for example 12345 ms prints
            // Total time: 12.345 s.
            runProcessHandler.printInfo(String.format("Total time: %.3f s", (float) (end - begin) / 1000));
            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyPattern("yyyy-MM-dd HH:mm:ss a");
            Date date = new Date();
            String message = "Finished at:" + sdf.format(date);
            runProcessHandler.printInfo(message);
            runProcessHandler.notifyProcessTerminated(0);

            TaskEvent event = new TaskEvent(this, TaskStatus.SUCCESS, null);
            notifyListeners(event);
        } else {
            // Failing steps have already printed their error; all of them except validate, and a
            // trace that returns false, also sent a FAILED event. This branch only ends the
            // process with -1.
            runProcessHandler.notifyProcessTerminated(-1);
        }

        finish = true;
    }

    private void initService(RunProcessHandler runProcessHandler) {
        saeOssService = new SaeOssService(runProcessHandler);
        saeApiService = new SaeApiService();
        saeTracerService = new SaeChangeOrderTracerService(runProcessHandler);
        // Passes the task itself to addListenr as the listener whose onComplete records deploy
        // statistics.
        addListenr(this);
    }

    private boolean startGuard() {
        // Polls the handler once per second; once it reports termination, whether from run or from
        // elsewhere, both services are stopped and finish is set. Returns true at once so the
        // chain goes on while the thread runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Thread.sleep(1000L);
                        if (runProcessHandler.isProcessTerminated()) {
                            break;
                        }
                    }
                    saeOssService.stop();
                    saeTracerService.stop();
                    finish = true;
                } catch (Throwable t) {
                    t.printStackTrace();
                }

            }
        }, "SaeFileDeployTask guard thread").start();
        return true;
    }

    private boolean validate() {
        // Only the Maven route is checked here; a failure terminates with -1 but sends no
        // TaskEvent, so onComplete records nothing.
        if ("maven".equals(deployServerlessModel.getDeployType()) && StringUtils.isBlank(deployServerlessModel.getTargetPath())) {
            runProcessHandler.printError("Maven Goal should be not empty");
            runProcessHandler.notifyProcessTerminated(-1);
            return false;
        }
        return true;
    }

    private boolean upload(String packageVersion) {
        if (deploy == IMAGE) {
            return true;
        }
        // A blank version is replaced by the current time as ddHHmmss: eight digits for day of
        // month, hour, minute and second.
        if (StringUtils.isBlank(packageVersion)) {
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

            // 上传文件，返回下载地址
            downloadUrl = saeOssService.upload(regionId, appId, new File(artifactPath), tmpPackageVersion);
            runProcessHandler.print("\n");
            runProcessHandler.printInfo("Upload success, download url is : " + downloadUrl);
            return true;
        } catch (DeployException e) {
            runProcessHandler.printError(STR_UOLOAD_FAILED + ":" + e.getMessage());
            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED, e.getMessage());
            notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        } catch (Exception e) {
            // Unexpected errors print the full stack through printInfo, while listeners get only
            // the generic upload-failed text.
            runProcessHandler.printInfo("");
            runProcessHandler.printInfo(STR_UOLOAD_FAILED + ":" + ExceptionUtils.getExceptionStack(e));
            TaskEvent event = new TaskEvent(this, TaskStatus.FAILED, STR_UOLOAD_FAILED);
            notifyListeners(event);
            runProcessHandler.notifyProcessTerminated(-1);
        }
        return false;
    }

    private boolean deploy() {
        try {
            runProcessHandler.printInfo("Sending deploy request to SAE...");
            // Images are deployed from their address; the other routes use the URL returned by the
            // OSS upload.
            String url = (deploy == IMAGE) ? deployServerlessModel.getImageAddress() : downloadUrl;
            changeOrderId = saeApiService.deployServerlessPackage(deployServerlessModel, deploy == IMAGE, url, tmpPackageVersion);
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
            String regionId = deployServerlessModel.getRegion().getRegionId();
            // The tracer's boolean decides overall success; false without an exception sends no
            // FAILED event.
            return saeTracerService.trace(regionId, changeOrderId);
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
     * Checks run in order: empty path, missing file, a path that is not a regular file such as a
     * directory, then size, each with its own DeployException message.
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
        // Maps the event's outcome and message onto statDeployEnd under the EDAS_SERVERLESS record
        // point.
        switch (event.getStatus()) {
            case SUCCESS:
                statDeployEnd(true, event.getMsg(), RDataModel.RecordPoint.EDAS_SERVERLESS);
                break;
            case FAILED:
                statDeployEnd(false, event.getMsg(), RDataModel.RecordPoint.EDAS_SERVERLESS);
                break;
            default:
                break;
        }
    }
}
