/*
 * Deploys an uploaded artifact to one Windows ECS instance by sending PowerShell scripts through
 * the command service. deployProcess runs the optional before-command, then calls the caller's
 * upload supplier. Only if that returns true does it create directories, download each OSS object
 * into C:\ActTemp\ through a presigned URL, copy the results to the deploy location, delete the
 * OSS objects and run the after-command. Every remote call returns per-invocation results keyed by
 * a string. The handlers read the "Finished" or "Failed" status of each result and report through
 * the process handler, the listener callback and statDeployEnd. The mkdirSuccess and
 * downloadSuccess fields are shared between the result handlers and the steps that read them
 * afterwards.
 */
package com.tordenix.intellij.task;

import com.tordenix.commons.command.enums.ShellType;
import com.tordenix.commons.command.utils.CommandUtil;
import com.tordenix.commons.command.windows.CommandFactory;
import com.tordenix.commons.command.windows.powershell.factory.PowerShellCommandFactory;
import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.ecs.ScriptTypeEnum;
import com.tordenix.commons.ecs.service.CommandService;
import com.tordenix.commons.oss.service.OssService;
import com.tordenix.commons.resource.InformationPromptResourceBundle;
import com.tordenix.commons.resource.InformationPromptResourceProperties;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.model.ecs.DeployEcsModel;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.task.function.CubFunction;
import com.tordenix.intellij.util.AliyunClientExceptionUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.ecs.model.v20140526.DescribeInvocationResultsResponse;
import com.aliyuncs.utils.Base64Helper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * One object serves one deploy run. Its collaborators are fixed at construction, and its success
 * flags keep their last values across calls.
 */
public class WindowsEcsDeploy extends AbstractWindowsEcs {
    private static final String BUCKET_URL = "cloud-toolkit-%s.oss-%s-internal.aliyuncs.com";
    /**
     * Formatted with the model's region to get the bucket passed to generatePresignedUrl; for
     * example, region "r1" gives "cloud-toolkit-r1".
     */
    private static final String BUCKET_NAME = "cloud-toolkit-%s";

    private RunProcessHandler runProcessHandler;

    /**
     * Starts true and is set by handleCreateUploadDirCmdResult for each result, so the last
     * Finished or Failed status seen wins. It stays true if no result carries either status.
     */
    private boolean mkdirSuccess = true;
    /**
     * Set per result by executeDownloadCommand, with the last status seen winning, including the
     * copy-and-remove scripts. It is read only when downloadArtifact prints its success message.
     */
    private boolean downloadSuccess = true;
    private OssService ossService;

    private CommandService commandService;

    private CommandFactory commandFactory;

    /**
     * Called with false and the exception message whenever a remote step throws, and with true for
     * each Finished result of a custom command.
     */
    private CubFunction<Boolean, String, REvent> statDeployEnd;

    /**
     * 发布执行失败通知
     */
    private Consumer<TaskEvent> notifyListeners;
    /**
     * Turns a prompt message into the event that notifyListeners receives when a remote invocation
     * reports Failed.
     */
    private Function<String, TaskEvent> taskEvent;
    private DeployEcsModel deployEcsModel;
    private EcsInstance instance;

    public WindowsEcsDeploy(RunProcessHandler runProcessHandler,
                            OssService ossService,
                            CommandService commandService,
                            DeployEcsModel deployEcsModel,
                            Consumer<TaskEvent> notifyListeners,
                            Function<String, TaskEvent> taskEvent,
                            CubFunction<Boolean, String, REvent> statDeployEnd) {
        this.runProcessHandler = runProcessHandler;
        this.ossService = ossService;
        this.commandService = commandService;
        // Builds PowerShell syntax because every script here is sent as RUN_POWER_SHELL_SCRIPT.
        this.commandFactory = new PowerShellCommandFactory(runProcessHandler);

        this.statDeployEnd = statDeployEnd;
        this.taskEvent = taskEvent;
        this.notifyListeners = notifyListeners;
        this.deployEcsModel = deployEcsModel;
        // Only the first instance is deployed to. An empty list makes get(0) throw, and an element
        // that is not an EcsInstance fails the cast.
        this.instance = (EcsInstance) this.deployEcsModel.getInstanceList().get(0);
    }

    /**
     * The order is fixed: query the encoding, run the before-command, upload, then download and
     * run the after-command. The supplier must not return null, because unboxing the result would
     * throw.
     */
    public void deployProcess(String upload,
                              List<String> objectNames,
                              Map<String, List<String>> needMakeDirs,
                              Supplier<Boolean> uploadToOss,
                              String traceId) {

        // The instance's default encoding is passed to every runCommand and runAndDeleteCommand
        // call below.
        String defaultEncoding = getWindowsDefaultEncoding(runProcessHandler, commandService, commandFactory, instance);

        // before执行的自定义命令
        String beforeCommand = deployEcsModel.getBeforeCommand();
        runProcessHandler.print(String.format("before command :[%s]\n", beforeCommand));
        // Failures inside executeCustomCommand are caught there, so a failing before-command does
        // not stop the upload step.
        executeCustomCommand(beforeCommand, defaultEncoding, traceId);


        // 上传到oss控制
        Boolean uploadSuccess = uploadToOss.get();
        if (uploadSuccess) {
            //从oss下载到ecs，并删除oss缓存
            downloadFromOss(upload, objectNames, needMakeDirs, traceId);

            // after执行的自定义命令
            String afterCommand = deployEcsModel.getAfterCommand();
            runProcessHandler.print(String.format("after command :[%s]\n", afterCommand));
            // Runs only when the upload supplier returned true, after the download and OSS cleanup
            // have finished.
            executeCustomCommand(afterCommand, defaultEncoding, traceId);
        }
    }

    /**
     * 从oss下载到ecs，并删除oss缓存
     */
    private void downloadFromOss(String upload,
                                 List<String> objectNames,
                                 Map<String, List<String>> needMakeDirs,
                                 String traceId) {
        boolean mkdirSuccess = true;
        boolean downloadSuccess = true;
        // The encoding is queried from the instance again, separately from deployProcess.
        String defaultEncoding = getWindowsDefaultEncoding(runProcessHandler, commandService, commandFactory, instance);

        // Returns null when there is nothing to upload or when directory creation ended with
        // mkdirSuccess false. downloadArtifact then does nothing.
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap = this.runCreateUploadDirCmd(upload, objectNames, needMakeDirs, defaultEncoding, traceId);

        this.downloadArtifact(mkdirRetMap, mkdirSuccess, objectNames, defaultEncoding, traceId);

        //删除OSS临时文件
        if (objectNames != null && !objectNames.isEmpty()) {
            // The temporary OSS objects are deleted whatever the download outcome, as long as the
            // list is non-empty.
            this.ossService.deleteObject(objectNames);
        }
    }

    /**
     * Blank or null commands are skipped. Otherwise the command goes through concatCommand and
     * then userCustomCommandForWindows with the deploy location before it is sent. Any exception
     * is reported and ends with statDeployEnd(false).
     */
    private void executeCustomCommand(String command, String defaultEncoding, String traceId) {
        try {
            if (!StringUtils.isBlank(command)) {
                command = concatCommand(command);
                command = CommandUtil.getInstance().userCustomCommandForWindows(commandFactory, command, deployEcsModel.getDeployLocation());
                runProcessHandler.debug(String.format("custom command :{%s}", command));
                Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> deployRetMap = commandService.runCommand(deployEcsModel.getRegion(), instance.getInstanceId(), command, ScriptTypeEnum.RUN_POWER_SHELL_SCRIPT, defaultEncoding);
                this.handleExecuteUserCmdResult(deployRetMap, traceId);
            }
        } catch (Exception e) {
            AliyunClientExceptionUtils.ecsExecuteUserCmd(e, runProcessHandler);
            statDeployEnd.apply(false, e.getMessage(), new REvent(EventTypeEnum.DEPLOY, traceId));
        }
    }

    /**
     * The objectName parameter receives the upload string from the caller. Each directory script
     * is run and then deleted as a separate invocation. An exception in one script is reported,
     * and the loop goes on with the next.
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> runCreateUploadDirCmd(String objectName, List<String> objectNames, Map<String, List<String>> dirs, String defaultEncoding, String traceId) {
        boolean ossBathUploadSuccess = ((objectNames != null) && (!objectNames.isEmpty()));
        // Proceeds if objectName differs from "" or the object list is non-empty. For example, ""
        // with an empty list skips everything and returns null.
        if (!"".equals(objectName) || ossBathUploadSuccess) {
            Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap = null;
            List<String> commands = createUploadDirCmd(commandFactory, dirs, deployEcsModel.getDeployLocation());
            for (String command : commands) {
                try {
                    runProcessHandler.debug(String.format("create upload directory command :{%s}", command));
                    mkdirRetMap = commandService.runAndDeleteCommand(deployEcsModel.getRegion(), instance.getInstanceId(), command, ScriptTypeEnum.RUN_POWER_SHELL_SCRIPT, defaultEncoding);
                    this.handleCreateUploadDirCmdResult(mkdirRetMap);
                } catch (Exception e) {
                    AliyunClientExceptionUtils.ecsCreateUploadDirCmdHandle(e, runProcessHandler);
                    statDeployEnd.apply(false, e.getMessage(), new REvent(EventTypeEnum.DEPLOY, traceId));
                }
            }

            if (mkdirSuccess) {
                this.runProcessHandler.printInfo(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_SUCCESS));
                // Only the result map of the last script that returned is handed back; earlier
                // maps are overwritten in the loop.
                return mkdirRetMap;
            }
        }
        return null;
    }

    /**
     * Needs a non-null map from the mkdir step and at least one object name. It returns the result
     * map of the last remote script it ran, or null if it ran none.
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadArtifact(
            Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap,
            boolean mkdirSuccess,
            List<String> objectNames,
            String defaultEncoding,
            String traceId) {
        if (mkdirRetMap != null && mkdirSuccess && objectNames.size() > 0) {
            Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap = null;
            String remoteUrl = null;
            String fileName = null;
            String root = null;
            // maven的特殊处理
            if (deployEcsModel.getDeployType().equals("maven")) {
                root = new File(deployEcsModel.getTargetPath()).getName();
            }
            String command = "";

            //遍历命令 并在到达base64处理的最大长度之前 提交执行
            runProcessHandler.printInfo(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOADING));
            for (String objectName : objectNames) {
                // The local target under C:\ActTemp\ is the object name from index 55 onward, with
                // backslashes turned into forward slashes.
                fileName = "C:\\ActTemp\\" + objectName.substring(55).replace("\\", "/");
                // 生成临时url
                remoteUrl = this.ossService.generatePresignedUrl(String.format(BUCKET_NAME, deployEcsModel.getRegion()), objectName, -1);
                String newCommand = commandFactory.webRequestCommand().webRequest(remoteUrl, fileName);
                String temp = CommandUtil.getInstance().appendCommand(ShellType.POWER_SHELL, command, newCommand);
                double base64Length = CommandUtil.getInstance().base64AfterLength(temp);
                // If the combined script's base64 length reaches 15360, the batch built so far is
                // sent alone and the new download starts the next batch. For example, with 15000
                // accumulated and 15400 combined, the 15000-length batch runs and the new command
                // carries over.
                if (base64Length >= 15360.0) { // 合并后的命令base64长度达到上限时 先执行已累积的命令，新命令并入下一批
                    downloadRetMap = this.executeDownloadCommand(command, defaultEncoding, traceId);
                    command = newCommand;
                } else {
                    command = temp;
                }
            }
            //仍有未提交的下载命令需要处理
            if (StringUtils.isNotEmpty(command)) {
                downloadRetMap = this.executeDownloadCommand(command, defaultEncoding, traceId);
            }

            // Maven output is a single path, so it is copied as a file and then removed from the
            // temp folder in one script.
            if (deployEcsModel.getDeployType().equals("maven")) {
                // maven
                String path = "C:\\ActTemp\\" + root;
                String copy = commandFactory.copyCommand().copyFile(path, deployEcsModel.getDeployLocation());
                String remove = commandFactory.deleteCommand().removeFile(path);
                String finished = CommandUtil.getInstance().appendCommand(ShellType.POWER_SHELL, copy, remove);
                downloadRetMap = executeDownloadCommand(finished, defaultEncoding, traceId);
                runProcessHandler.debug(String.format("single command :{ %s }", finished));

            } else {
                //所有文件从临时文件夹复制至目标文件夹 并在完成后删除原临时文件夹下内容
                String[] roots = deployEcsModel.getArtifactPath().split("\\,");
                for (int i = 0; i < roots.length; i++) {
                    File rootPath = new File(roots[i]);
                    String rootName = rootPath.getName();
                    String path = "C:\\ActTemp\\" + rootName;
                    String copy;
                    String remove;
                    if (rootPath.isDirectory()) {
                        copy = commandFactory.copyCommand().copyRecurse(path, deployEcsModel.getDeployLocation());
                        remove = commandFactory.deleteCommand().removeDir(path);
                    } else {
                        copy = commandFactory.copyCommand().copyFile(path, deployEcsModel.getDeployLocation());
                        remove = commandFactory.deleteCommand().removeFile(path);
                    }
                    String finished = CommandUtil.getInstance().appendCommand(ShellType.POWER_SHELL, copy, remove);
                    downloadRetMap = executeDownloadCommand(finished, defaultEncoding, traceId);
                    runProcessHandler.debug(String.format("single command :{ %s }", finished));
                }

            }


            // The success message depends only on the status of the last result processed, so an
            // earlier Failed followed by a Finished still prints it.
            if (downloadSuccess) {
                runProcessHandler.printInfo(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_SUCCESS));
            }
            return downloadRetMap;
        }
        return null;
    }

    //执行下载命令并查看结果
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> executeDownloadCommand(String command, String defaultEncoding, String traceId) {
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap = null;
        try {
            double base64Length = CommandUtil.getInstance().base64AfterLength(command);
            runProcessHandler.debug(String.format("download command:{%s}", base64Length, command));
            downloadRetMap = commandService.runAndDeleteCommand(deployEcsModel.getRegion(), instance.getInstanceId(), command, ScriptTypeEnum.RUN_POWER_SHELL_SCRIPT, defaultEncoding);

            for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults : downloadRetMap.values()) {
                for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults) {
                    if ("Finished".equals(result.getInvokeRecordStatus())) {
                        downloadSuccess = true;
                        // Download output is decoded with the instance's default encoding, whereas
                        // the other handlers decode as UTF-8.
                        String output = Base64Helper.decode(result.getOutput(), defaultEncoding);
                        runProcessHandler.debug(String.format("download result :{%s}", output));
                    } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                        runProcessHandler.debug("invoke id: " + result.getInvokeId());
                        downloadSuccess = false;
                        runProcessHandler.printError(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED));
                        TaskEvent event = taskEvent.apply(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED));
                        notifyListeners.accept(event);
                        runProcessHandler.notifyComplete();
                    }
                }
            }
        } catch (Exception e) {
            AliyunClientExceptionUtils.ecsDownloadHandle(e, runProcessHandler);
            statDeployEnd.apply(false, e.getMessage(), new REvent(EventTypeEnum.DEPLOY, traceId));
        }
        return downloadRetMap;
    }

    /**
     * Only "Finished" and "Failed" statuses change mkdirSuccess; any other status is ignored. If
     * UTF-8 decoding throws, the stack is printed and the flag stays unchanged for that result.
     */
    private void handleCreateUploadDirCmdResult(Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap) {
        for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults : mkdirRetMap.values()) {
            for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults) {
                if ("Finished".equals(result.getInvokeRecordStatus())) {
                    try {
                        String output = Base64Helper.decode(result.getOutput(),
                                StandardCharsets.UTF_8.name());
                        runProcessHandler.debug(String.format("upload dir create result  :{%s}", output));
                        mkdirSuccess = true;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                    runProcessHandler.debug("invoke id: " + result.getInvokeId());
                    mkdirSuccess = false;
                    runProcessHandler.printError(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_FAILED));
                    // Here the process handler is completed before listeners are notified, which
                    // is the reverse of the order used in executeDownloadCommand.
                    runProcessHandler.notifyComplete();
                    TaskEvent event = taskEvent.apply(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_FAILED));
                    notifyListeners.accept(event);

                }
            }
        }
    }

    /**
     * 处理执行命令任务结果
     */
    private void handleExecuteUserCmdResult(Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> deployRetMap, String traceId) {
        for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults : deployRetMap.values()) {
            for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults) {
                if ("Finished".equals(result.getInvokeRecordStatus())) {
                    String cmdOutput = "";
                    try {
                        cmdOutput = Base64Helper.decode(result.getOutput(), StandardCharsets.UTF_8.name());
                        cmdOutput = cmdOutput.trim();
                    } catch (UnsupportedEncodingException e) {
                        runProcessHandler.printInfo("\n" + ExceptionUtils.getExceptionStack(e) + "\n");
                    }
                    String output = InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FINISH_SUCCESS, new Object[]{cmdOutput, result.getFinishedTime()});
                    runProcessHandler.printInfo(output);
                    statDeployEnd.apply(true, "deploy ecs success", new REvent(EventTypeEnum.DEPLOY, traceId));
                } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                    runProcessHandler.debug("invoke id: " + result.getInvokeId());
                    // Every Failed result is reported with the fixed reason "execute timeout" and
                    // the formatted finish time. statDeployEnd is not called on this path; only
                    // the listener event is sent.
                    String errOutput = InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FINISH_FAILED, new Object[]{"execute timeout", StringUtils.formatDateStr(result.getFinishedTime())});
                    runProcessHandler.printError(errOutput);
                    runProcessHandler.notifyComplete();

                    TaskEvent event = taskEvent.apply("deploy timeout");
                    notifyListeners.accept(event);
                }
            }
        }
    }
}
