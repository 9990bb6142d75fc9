/*
 * Deploys build output to a Linux ECS instance by way of OSS. deployProcess runs the user's before
 * command, calls the supplied upload, and then lets downloadFromOss do its part. That step has the
 * instance create directories, curl each object from the region's internal OSS endpoint into /tmp,
 * copy the files into the deploy location and delete the objects from OSS. The after command runs
 * last. The mkdirSuccess and downloadSuccess flags are shared state, set by the result handlers
 * and read by later steps. Failures are reported through runProcessHandler, statDeployEnd and
 * notifyListeners, and every remote command targets the first instance in the model.
 */
package com.tordenix.intellij.task;

import com.tordenix.commons.command.error.ErrorInfoEnum;
import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.ecs.service.CommandService;
import com.tordenix.commons.exception.CloudAssistantException;
import com.tordenix.commons.exception.CommandException;
import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.exception.CurlException;
import com.tordenix.commons.exception.EcsInstanceException;
import com.tordenix.commons.log.ILogLevelEnum;
import com.tordenix.commons.oss.service.OssService;
import com.tordenix.commons.resource.InformationPromptResourceBundle;
import com.tordenix.commons.resource.InformationPromptResourceProperties;
import com.tordenix.commons.util.CommonUtils;
import com.tordenix.commons.util.EcsUtils;
import com.tordenix.commons.util.ErrorInfoConvertUtils;
import com.tordenix.commons.util.LogUtils;
import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.model.ecs.DeployEcsModel;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.task.function.CubFunction;
import com.tordenix.intellij.ui.ConnectTimeoutDialog;
import com.tordenix.intellij.util.AliyunClientExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.ecs.model.v20140526.DescribeInvocationResultsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.utils.Base64Helper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class LinuxEcsDeploy {

    /**
     * Prefix that user commands are checked against; a command that lacks it gets a
     * profile-sourcing prefix added.
     */
    private static final String CMD_PREFIX = "source /etc/profile; cd";
    /**
     * Host template for OSS downloads; both placeholders receive the model's region.
     */
    private static final String BUCKET_URL = "cloud-toolkit-%s.oss-%s-internal.aliyuncs.com";
    private RunProcessHandler runProcessHandler;
    /**
     * Set by handleCreateUploadDirCmdResult; starts true, so it stays true if no Finished or
     * Failed result is seen.
     */
    private boolean mkdirSuccess = true;
    /**
     * Set by executeDownloadCommand from each result; starts true.
     */
    private boolean downloadSuccess = true;
    private OssService ossService;
    private CommandService commandService;
    private CubFunction<Boolean, String, RDataModel.RecordPoint> statDeployEnd;
    private Consumer<TaskEvent> notifyListeners;
    private Function<String, TaskEvent> taskEvent;
    private DeployEcsModel deployEcsModel;
    private EcsInstance instance;

    /**
     * 经OSS部署到Linux-ECS
     *
     * @param deployEcsModel     部署EcsModel
     * @param notifyListeners    通知任务监听者
     * @param taskEvent          任务事件
     * @param statDeployEnd      任务结束状态统计
     */
    public LinuxEcsDeploy(RunProcessHandler runProcessHandler,
            OssService ossService,
            CommandService commandService,
            DeployEcsModel deployEcsModel,
            Consumer<TaskEvent> notifyListeners,
            Function<String, TaskEvent> taskEvent,
            CubFunction<Boolean, String, RDataModel.RecordPoint> statDeployEnd) {
        this.runProcessHandler = runProcessHandler;
        this.ossService = ossService;
        this.commandService = commandService;
        this.statDeployEnd = statDeployEnd;
        this.taskEvent = taskEvent;
        this.notifyListeners = notifyListeners;
        this.deployEcsModel = deployEcsModel;
        // The model must hold at least one instance; an empty list makes get(0) throw
        // IndexOutOfBoundsException here.
        instance = deployEcsModel.getInstanceList().get(0);
    }

    /**
     * 按照部署流程进行部署
     *
     * @param upload           上传的对象名
     * @param objectNames      需要下载的文件列表（OSS上）
     * @param needMakeDirs     创建目录列表（服务器要创建的文件夹）
     * @param uploadToOss      上传到OSS
     */
    public void deployProcess(String upload,
                              List<String> objectNames,
                              Map<String, List<String>> needMakeDirs,
                              Supplier<Boolean> uploadToOss) {
        // step 1 before 命令执行
        String beforeCommand = concatBeforeCommand();
        runProcessHandler.print(String.format("before command :[%s]\n", beforeCommand));
        // A blank before command is skipped inside executeCustomCommand; any failure is caught
        // there, so the upload below still runs.
        executeCustomCommand(beforeCommand);

        // step 2 上传到OSS
        Boolean uploadSuccess = uploadToOss.get();
        if (uploadSuccess) {
            // 从OSS上下载到目标机器
            downloadFromOss(upload, objectNames, needMakeDirs);
            // step 3 after 命令执行
            String afterCommand = concatAfterCommand();
            runProcessHandler.print(String.format("after command :[%s]\n", afterCommand));
            executeCustomCommand(afterCommand);
        }
    }

    private void downloadFromOss(String upload,
                                 List<String> objectNames,
                                 Map<String, List<String>> needMakeDirs) {
        //artifact下载
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap = null;
        // Directory creation and download run in one try, so an exception in either skips the rest
        // of this block.
        try {
            //创建目录
            Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap =
                runCreateUploadDirCmd(upload, objectNames, needMakeDirs);
            downloadRetMap = downloadArtifact(mkdirRetMap, mkdirSuccess, objectNames);
        } catch (Exception e) {
            //curl 下载失败时直接结束，不删除OSS上的文件
            if (e instanceof CurlException) {
                runProcessHandler.notifyComplete();
                return;
            }
        }
        //删除Bucket中文件
        if (objectNames != null && !objectNames.isEmpty()) {
            ossService.deleteObject(objectNames);
        }
        if (downloadRetMap != null && downloadSuccess) {
        }
    }

    private void executeCustomCommand(String command) {
        try {
            // Example: before command "ls" is sent as "source /etc/profile;ls"; an empty string
            // from the concat helpers sends nothing.
            if (!StringUtils.isBlank(command)) {
                String instanceId = deployEcsModel.getInstanceList().get(0).getInstanceId();
                String region = deployEcsModel.getRegion();
                EcsUtils.runCustomCommand(commandService, region, instanceId, command, runProcessHandler,
                        (result) -> {
                            runProcessHandler.debug(
                                    "invoke id: " + result.getInvokeId());
                            String errOutput = InformationPromptResourceBundle.getStringMessage(
                                    InformationPromptResourceProperties.DEPLOY_FINISH_FAILED,
                                    new Object[]{"execute timeout",
                                            StringUtils.formatDateStr(result
                                                    .getFinishedTime())});
                            runProcessHandler.printError(errOutput);
                            runProcessHandler.notifyComplete();
                            TaskEvent event = taskEvent.apply("deploy timeout");
                            notifyListeners.accept(event);
                        });
            }
        } catch (ConnectTimeoutException e1) {
            ExecutionUtils.invokeLater(() -> {
                ConnectTimeoutDialog dialog = new ConnectTimeoutDialog();
                dialog.show();
            });
        } catch (Exception e) {
            // Every other error is printed through the helper and recorded as a failed DEPLOY
            // step, and the deployment then goes on.
            AliyunClientExceptionUtils.ecsExecuteUserCmd(e, runProcessHandler);
            statDeployEnd.apply(false,e.getMessage(), RDataModel.RecordPoint.DEPLOY);
        }
    }

    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> runCreateUploadDirCmd(
            String objectName,
            List<String> objectNames,
            Map<String, List<String>> dirs) {
        // Commands are built only when a single object name was uploaded or a batch list is
        // non-empty; a null objectName also passes, because "".equals(null) is false.
        boolean ossBathUploadSuccess = objectNames != null && !objectNames.isEmpty();
        if (!"".equals(objectName) || ossBathUploadSuccess) {
            Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap = null;
            List<String> commands = createUploadDirCmd(dirs);
            // Each command is run and its results are checked on its own; an exception is
            // reported, and the loop moves on to the next command.
            for (String command : commands) {
                try {
                    runProcessHandler.debug(InformationPromptResourceBundle
                            .getStringMessage(InformationPromptResourceProperties.DEPLOY_CMD_CREATE_DIR,
                                    new Object[]{command}));
                    String region = deployEcsModel.getRegion();
                    String instanceId = deployEcsModel.getInstanceList().get(0).getInstanceId();
                    // runAndDeleteCommand returns results keyed by string with a list of
                    // invocation results each; this map is replaced per command, so the last
                    // command that returns is what gets passed on.
                    mkdirRetMap = commandService.runAndDeleteCommand(region, instanceId, command,
                            StandardCharsets.UTF_8.name());
                    //处理创建报文
                    handleCreateUploadDirCmdResult(mkdirRetMap);
                } catch (ConnectTimeoutException e1) {
                    ExecutionUtils.invokeLater(() -> {
                        ConnectTimeoutDialog dialog = new ConnectTimeoutDialog();
                        dialog.show();
                    });
                } catch (Exception e) {
                    AliyunClientExceptionUtils.ecsCreateUploadDirCmdHandle(e, runProcessHandler);
                    statDeployEnd.apply(false,e.getMessage(), RDataModel.RecordPoint.DEPLOY);
                }
            }
            // Returns the map only when the shared flag is still true after every command;
            // otherwise downloadArtifact receives null and downloads nothing.
            if (mkdirSuccess) {
                runProcessHandler.printInfo(
                        InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_SUCCESS));
                return mkdirRetMap;
            }
        }
        return null;
    }

    /**
     * 下载artifact
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadArtifact(
            Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap,
            boolean mkdirSuccess, List<String> objectNames) throws CommandException, CloudAssistantException,
            UnsupportedEncodingException, CurlException, ClientException, EcsInstanceException {
        // All three conditions are needed; in particular an empty objectNames list means there is
        // nothing to fetch, and null is returned.
        if (mkdirRetMap != null && mkdirSuccess && objectNames.size() > 0) {
            Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap = null;
            String root = null;
            // For maven deploys, the copied root is the last path segment of targetPath, e.g.
            // "/work/target/app.jar" gives "app.jar".
            if (deployEcsModel.getDeployType().equals("maven")) {
                root = new File(deployEcsModel.getTargetPath()).getName();
            }
            final String curlFormat = "curl -k %s -o /tmp/%s";
            final String mvFormat = "\\cp -rf /tmp/%s %s && rm -rf /tmp/%s";
            StringBuilder command = new StringBuilder();
            Iterator<String> it = objectNames.iterator();
            runProcessHandler.printInfo(InformationPromptResourceBundle.getStringMessage(
                    InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOADING));
            while (it.hasNext()) {
                String objectName = it.next();
                // Drops the first 55 characters of the object name and turns backslashes into
                // slashes to get the /tmp file name; a name shorter than 55 characters throws
                // StringIndexOutOfBoundsException.
                String fileName = objectName.substring(55).replace("\\", "/");
                // Example: region r and object "o" give the URL
                // "cloud-toolkit-r.oss-r-internal.aliyuncs.com/o".
                String remoteUrl = String.format("%s/%s", String.format(BUCKET_URL,
                        deployEcsModel.getRegion(), deployEcsModel.getRegion()), objectName);
                command.append(String.format(curlFormat, remoteUrl, fileName)).append(";");
                // Curl commands are joined with ";" into one remote invocation until the text
                // reaches 10240 bytes or the last name is added. Three short names, for example,
                // go out as one command, and a long list is split into several invocations.
                if (command.toString().getBytes().length < 10240 && it.hasNext()) {
                    continue;
                }
                downloadRetMap = executeDownloadCommand(command.toString());
                // The buffer is cleared after each run so the next batch starts empty.
                command.delete(0, command.length());
            }
            if (deployEcsModel.getDeployType().equals("maven")) {
                // Copies /tmp/root recursively into the deploy location and then removes the /tmp
                // copy, using the checkParentheses form of the name only for the removal.
                downloadRetMap = executeDownloadCommand(String.format(mvFormat,
                        root, deployEcsModel.getDeployLocation(), CommonUtils.checkParentheses(root)));
            } else {
                // Other deploy types take every comma-separated artifact path and copy its last
                // path segment; downloadRetMap ends up holding the result of the last copy.
                String[] roots = deployEcsModel.getArtifactPath().split(",");
                for (String s : roots) {
                    root = CommonUtils.checkParentheses(new File(s).getName());
                    downloadRetMap = executeDownloadCommand(String.format(mvFormat,
                            root, deployEcsModel.getDeployLocation(), root));
                }
            }
            // Reflects only the last result that executeDownloadCommand saw, because each Finished
            // or Failed result overwrites the flag.
            if (downloadSuccess) {
                runProcessHandler.printInfo(InformationPromptResourceBundle.getStringMessage(
                        InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_SUCCESS));
            }
            return downloadRetMap;
        }
        return null;
    }

    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> executeDownloadCommand(
            String command) throws CommandException, CloudAssistantException, UnsupportedEncodingException,
            CurlException, ClientException, EcsInstanceException {
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap = null;
        try {
            runProcessHandler.debug(
                    InformationPromptResourceBundle
                            .getStringMessage(InformationPromptResourceProperties.DEPLOY_CMD_DOWNLOAD,
                                    new Object[]{command}));
            String instanceId = deployEcsModel.getInstanceList().get(0).getInstanceId();
            downloadRetMap = commandService.runAndDeleteCommand(deployEcsModel.getRegion(),
                    instanceId, command, StandardCharsets.UTF_8.name());
            // Only Finished and Failed statuses are handled; any other status changes nothing.
            for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult>
                    invocationResults : downloadRetMap.values()) {
                for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults) {
                    if ("Finished".equals(result.getInvokeRecordStatus())) {
                        downloadSuccess = true;
                        String out =
                                Base64Helper.decode(result.getOutput(), StandardCharsets.UTF_8.name());
                        String temp = ErrorInfoConvertUtils.commandNotFound(out);
                        // A Finished run still counts as a curl failure when the output maps to
                        // curl-not-found or the exit code is non-zero.
                        if (ErrorInfoEnum.CURL_COMMAND_NOT_FOUND.getDisplay().equals(temp)
                                || result.getExitCode() != 0) {
                            runProcessHandler.printError(LogUtils.getInstance().formatResultLog(
                                    ILogLevelEnum.ERROR, temp,
                                    StringUtils.formatDateStr(result.getFinishedTime())));
                            // This CurlException is caught by the generic handler below, recorded
                            // as a failed DEPLOY step and rethrown, so downloadFromOss stops
                            // before deleting the OSS objects.
                            throw new CurlException(temp);
                        }
                    } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                        runProcessHandler.debug("invoke id: " + result.getInvokeId());
                        downloadSuccess = false;
                        runProcessHandler.printError(InformationPromptResourceBundle.getStringMessage(
                                InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED));
                        TaskEvent event = taskEvent.apply(InformationPromptResourceBundle.getStringMessage(
                                InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED));
                        notifyListeners.accept(event);
                        runProcessHandler.notifyComplete();
                    }
                }
            }
        } catch (ConnectTimeoutException e1) {
            ExecutionUtils.invokeLater(() -> {
                ConnectTimeoutDialog dialog = new ConnectTimeoutDialog();
                dialog.show();
            });
        } catch (Exception e) {
            // Only CurlException leaves this method; every other error is handled here, and
            // downloadRetMap is returned as it stood.
            if (e instanceof CurlException) {
                statDeployEnd.apply(false,e.getMessage(), RDataModel.RecordPoint.DEPLOY);
                throw e;
            } else {
                AliyunClientExceptionUtils.ecsDownloadHandle(e, runProcessHandler);
                statDeployEnd.apply(false,e.getMessage(), RDataModel.RecordPoint.DEPLOY);
            }
        }
        return downloadRetMap;
    }

    private List<String> createUploadDirCmd(Map<String, List<String>> dirs) {
        List<String> commands = new ArrayList<>();
        // The deploy location is always the first directory of the first command built.
        String command = String.format("mkdir -p %s", deployEcsModel.getDeployLocation());
        if (dirs.size() > 0) {
            for (Map.Entry<String, List<String>> entry : dirs.entrySet()) {
                int createCmdTimes = 0;
                if (entry.getValue().size() > 0) {
                    Iterator<String> iterator = entry.getValue().iterator();
                    // Subdirectories are grouped with shell brace expansion; the trailing comma
                    // before "}" also expands to /tmp/<key>/ itself. Example: key "app" with [x,
                    // y] and location /srv gives "mkdir -p /srv /tmp/app/{x,y,}".
                    String needMkdirsRoot = "/tmp/" + entry.getKey() + "/{";
                    StringBuilder sb = new StringBuilder(needMkdirsRoot);
                    while (iterator.hasNext()) {
                        sb.append(iterator.next()).append(",");
                        // Batches are cut at 10240 bytes, as the curl batches are; only the first
                        // batch of each key carries the deploy-location prefix, and later ones are
                        // plain "mkdir -p" commands.
                        if (sb.toString().getBytes().length < 10240 && iterator.hasNext()) {
                            continue;
                        }
                        sb.append("}");
                        if (createCmdTimes == 0) {
                            commands.add(command + " " + sb.toString());
                        } else {
                            commands.add("mkdir -p " + sb.toString());
                        }
                        createCmdTimes++;
                        sb.delete(0, sb.length());
                        // The builder is reset to the key's root so that the next batch opens its
                        // own brace group.
                        sb.append(needMkdirsRoot);
                    }
                } else {
                    // A key with no subdirectories extends the shared command itself, so commands
                    // built for later keys in this call start from the longer text.
                    command = command + " /tmp/" + entry.getKey();
                    commands.add(command);
                }
            }
        } else {
            // With no directory map entries, only the deploy location is created.
            commands.add(command);
        }
        return commands;
    }

    /**
     * 处理 mkdir命令执行结果
     *
     * @param mkdirRetMap 命令执行结果
     */
    private void handleCreateUploadDirCmdResult(
            Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap) {
        for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults : mkdirRetMap
                .values()) {
            for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults) {
                // Each Finished or Failed result overwrites mkdirSuccess, so across several mkdir
                // commands the flag shows the last such result.
                if ("Finished".equals(result.getInvokeRecordStatus())) {
                    // 根据返回码
                    if (result.getExitCode() == 0) {
                        mkdirSuccess = true;
                    } else {
                        mkdirSuccess = false;
                        runProcessHandler.printError(LogUtils.getInstance().formatResultLog(ILogLevelEnum.ERROR,StringUtils.printOutput(result),StringUtils.formatDateStr(result.getFinishedTime())));
                    }
                } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                    runProcessHandler.debug("invoke id: " + result.getInvokeId());
                    mkdirSuccess = false;
                    runProcessHandler.printError(InformationPromptResourceBundle.getStringMessage(
                            InformationPromptResourceProperties.DEPLOY_MKDIR_FAILED));
                    runProcessHandler.notifyComplete();
                    TaskEvent event = taskEvent.apply(InformationPromptResourceBundle.getStringMessage(
                            InformationPromptResourceProperties.DEPLOY_MKDIR_FAILED));
                    notifyListeners.accept(event);
                }
            }
        }
    }

    private String concatAfterCommand() {
        String command = "";
        String afterCommand = deployEcsModel.getAfterCommand();
        if (StringUtils.isBlank(afterCommand)) {
            return command;
        }
        // Example: after command "sh start.sh" with location "/app" becomes "source /etc/profile;
        // cd /app; sh start.sh"; a command that already starts with the prefix is sent unchanged.
        if (!afterCommand.startsWith(CMD_PREFIX)) {
            command = CMD_PREFIX + " " + deployEcsModel.getDeployLocation() + "; " + afterCommand;
        } else {
            command = afterCommand;
        }
        return command;
    }

    private String concatBeforeCommand() {
        String command = "";
        String beforeCommand = deployEcsModel.getBeforeCommand();
        if (StringUtils.isBlank(beforeCommand)) {
            return command;
        }
        // Unlike the after command, no cd is added here, so the before command runs in the
        // instance's default directory.
        if (!beforeCommand.startsWith(CMD_PREFIX)) {
            command = "source /etc/profile;" + beforeCommand;
        } else {
            command = beforeCommand;
        }
        return command;
    }
}
