/*
 * Base for ECS deploy tasks that uploads build output to OSS and reports the target instance. It
 * keeps the run's output handler and deploy model from construction. uploadToOSS reads the first
 * instance and the deploy type from the model, picks the local path to upload, and appends the
 * uploaded object names and needed directories into the caller's collections while printing
 * progress. Any failure inside the upload goes to handleUploadException, which prints the error,
 * completes the handler and records a failed deploy instead of rethrowing.
 */
package com.tordenix.intellij.task;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.ecs.service.CommandService;
import com.tordenix.commons.exception.CloudAssistantException;
import com.tordenix.commons.oss.service.OssService;
import com.tordenix.commons.resource.InformationPromptResourceBundle;
import com.tordenix.commons.resource.InformationPromptResourceProperties;
import com.tordenix.commons.util.EcsUtils;
import com.tordenix.commons.util.StringUtils;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.model.ecs.DeployEcsModel;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.GradleProjectUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractEcsTask extends AbstractTask {
    private RunProcessHandler processHandler;
    private DeployEcsModel deployEcsModel;

    public AbstractEcsTask(RunProcessHandler processHandler, DeployEcsModel deployEcsModel) {
        this.processHandler = processHandler;
        this.deployEcsModel = deployEcsModel;
    }

    /**
     * objectNames and needMakeDirs are filled in place by the upload call, so the caller reads the
     * results from them after this returns. Nothing is returned, and exceptions raised inside the
     * try block are routed to handleUploadException rather than thrown.
     */
    protected void uploadToOSS(List<String> objectNames, Map<String, List<String>> needMakeDirs, OssService ossService, String traceId) {
        // Only the first instance is used, for the target printout. An empty list throws
        // IndexOutOfBoundsException here, before the try block, so it is not turned into an upload
        // failure.
        EcsInstance instance = deployEcsModel.getInstanceList().get(0);
        String privateIps = instance.getPrivateIps();
        String publicIps = instance.getPublicIps();

        // Shows both addresses when a public one exists: private A and public B give "A / B",
        // while an empty public value gives just A.
        String ips = StringUtils.isEmpty(publicIps) ? privateIps : (privateIps + " / " + publicIps);

        // Passed to whichever upload call runs and not read again in this method.
        Map<String, File> ossBatchFile = new HashMap<>(16);

        try {
            // 上传文件提示
            String uploading = InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_UPLOADING);
            processHandler.print("\n[INFO] " + uploading + "\n");

            // 记录需要上传的文件或文件夹路径
            String deployLog;
            String deployType = deployEcsModel.getDeployType();

            // maven构建
            if ("maven".equals(deployType)) {
                deployLog = InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_MAVEN_TARGET_PATH,
                    deployEcsModel.getTargetPath());
                // Maven output is uploaded straight from the model's target path.
                objectNames.addAll(ossService.upload(deployEcsModel.getTargetPath(), processHandler, ossBatchFile,
                        needMakeDirs));
            } else if (deployEcsModel.getDeployType().equals("gradle")) {
                // gradle构建
                deployLog = InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_GRADLE_TARGET_PATH,
                    deployEcsModel.getArtifactPath());
                String gradleArtifactPath = GradleProjectUtils.analyzeGradleArtifactPath(deployEcsModel.getArtifactPath());
                processHandler.debug(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_GRADLE_TARGET_ARTIFACTS,
                    gradleArtifactPath));
                // Writes the resolved path back into the model, so later steps that read
                // getArtifactPath see the Gradle artifact rather than the configured value.
                deployEcsModel.setArtifactPath(gradleArtifactPath);
                objectNames.addAll(ossService.upload(gradleArtifactPath, processHandler, ossBatchFile, needMakeDirs));
            } else {
                // Any other non-null deploy type uploads the configured artifact path as is. A
                // null type throws at the gradle comparison and ends in the catch as an upload
                // failure.
                deployLog = InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_ARTIFACT_PATH,
                    deployEcsModel.getArtifactPath());
                objectNames.addAll(ossService.upload(deployEcsModel.getArtifactPath(), processHandler, ossBatchFile,
                        needMakeDirs));
            }

            // 输出日志和调试信息
            processHandler.debug(deployLog);
            processHandler.printInfo(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_SUCCESS));
            // Printed only after the upload returned normally, since an exception skips straight
            // to the catch.
            processHandler.print(String.format("[INFO] Target Deploy ECS: [%s]\n", ips));
            processHandler
                    .print(InformationPromptResourceBundle
                            .getStringMessage(InformationPromptResourceProperties.DEPLOY_OSS_TIP, "    ")
                            + "\n\n");
        } catch (Exception e) {
            // 上传失败处理
            handleUploadException(e, traceId);
        }
    }

    /**
     * Delegates to EcsUtils.isContinue with the model's region; callers take true as the Linux
     * branch.
     */
    protected boolean isLinux(CommandService commandService, EcsInstance instance) throws CloudAssistantException {
        return EcsUtils.isContinue(instance, processHandler, commandService,deployEcsModel.getRegion());
    }

    protected void handleUploadException(Exception e, String traceId) {
        processHandler.error(e);
        // A clock-skew error is recognised by its text anywhere in the stack trace and replaced
        // with a hint (in Chinese) to correct the local time zone and clock. Other errors show
        // their own message.
        processHandler.printError(InformationPromptResourceBundle
                .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_FAILED)
                + "\n" + (ExceptionUtils.getExceptionStack(e).contains("The difference between the request time and the current time is too large.")
                ? "本机时间与标准时间偏差过大，请校正本机时区及时间设置"
                : e.getMessage()));
        // Marks the output complete here because the exception is not rethrown to the caller.
        processHandler.notifyComplete();
        // Records a failed deploy end with the exception message under the caller's trace id.
        statDeployEnd(false, e.getMessage(), new REvent(EventTypeEnum.DEPLOY, traceId));
    }
}
