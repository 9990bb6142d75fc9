/*
 * Deploys artifacts staged in cloud object storage onto the first instance of a deploy model by
 * running shell commands on it through the command service. deployProcess runs the optional
 * before-command and calls the caller's upload supplier. Only if that returns true does it create
 * target directories, download each object with curl into /tmp, copy the results to the deploy
 * location, delete the staged objects and run the optional after-command. The mkdirSuccess and
 * downloadSuccess fields carry step outcomes between methods. Most failures are reported through
 * the process handler, the task-event listeners and the statDeployEnd callback instead of being
 * thrown to the caller.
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
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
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
     * Custom commands that already start with this prefix are used as given; the concat methods
     * prepend a shell setup to the others.
     */
    private static final String CMD_PREFIX = "source /etc/profile; cd";
    private static final String BUCKET_URL = "cloud-toolkit-%s.oss-%s-internal.aliyuncs.com";
    /**
     * Filled with the deploy model's region to name the bucket when presigning download URLs.
     */
    private static final String BUCKET_NAME = "cloud-toolkit-%s";
    private RunProcessHandler runProcessHandler;
    /**
     * Both flags start true and are overwritten by each Finished or Failed result, so a step that
     * returns no results still counts as success.
     */
    private boolean mkdirSuccess = true;
    private boolean downloadSuccess = true;
    private OssService ossService;
    private CommandService commandService;
    /**
     * Called with false, the error message and a DEPLOY event carrying the trace id whenever a
     * remote step fails.
     */
    private CubFunction<Boolean, String, REvent> statDeployEnd;
    private Consumer<TaskEvent> notifyListeners;
    private Function<String, TaskEvent> taskEvent;
    private DeployEcsModel deployEcsModel;
    private EcsInstance instance;

    public LinuxEcsDeploy(RunProcessHandler runProcessHandler, OssService ossService, CommandService commandService, DeployEcsModel deployEcsModel,
                          Consumer<TaskEvent> notifyListeners, Function<String, TaskEvent> taskEvent,
                          CubFunction<Boolean, String, REvent> statDeployEnd) {
        this.runProcessHandler = runProcessHandler;
        this.ossService = ossService;
        this.commandService = commandService;
        this.statDeployEnd = statDeployEnd;
        this.taskEvent = taskEvent;
        this.notifyListeners = notifyListeners;
        this.deployEcsModel = deployEcsModel;
        // Every remote command in this class targets the first instance in the model's list; an
        // empty list fails here at construction.
        this.instance = deployEcsModel.getInstanceList().get(0);
    }

    /**
     * upload is the single object name tested by runCreateUploadDirCmd; objectNames lists the
     * staged objects; needMakeDirs maps a directory name under /tmp to the child directories to
     * create inside it.
     */
    public void deployProcess(String upload, List<String> objectNames, Map<String, List<String>> needMakeDirs, Supplier<Boolean> uploadToOss, String traceId) {
        //runBeforeCommand
        String beforeCommand = concatBeforeCommand();
        runProcessHandler.print(String.format("before command :[%s]\n", beforeCommand));
        // Failures of the before-command are only reported, so the upload still runs afterwards.
        executeCustomCommand(beforeCommand, traceId);

        // The supplier performs the upload itself; when it returns false nothing is created or
        // downloaded on the instance and the after-command is skipped.
        Boolean uploadSuccess = uploadToOss.get();
        //upload to oss
        if (uploadSuccess) {
            //download and deploy in ecs
            downloadFromOss(upload, objectNames, needMakeDirs, traceId);
            String afterCommand = concatAfterCommand();
            runProcessHandler.print(String.format("after command :[%s]\n", afterCommand));

            //runAfterCommand
            executeCustomCommand(afterCommand, traceId);
        }
    }

    /**
     * A CurlException from the download ends the run through notifyComplete and returns before
     * deletion, so the staged objects stay in storage. Any other exception leaves downloadRetMap
     * null, but deletion still happens.
     */
    private void downloadFromOss(String endPoint, List<String> objectNames, Map<String, List<String>> needMakeDirs, String traceId) {
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap = null;
        try {
            //make the needed paths on the ecs; mkdir -p keeps existing paths
            Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap = runCreateUploadDirCmd(endPoint, objectNames, needMakeDirs, traceId);
            // The mkdirSuccess field is passed as an argument and is read only after
            // runCreateUploadDirCmd has updated it.
            downloadRetMap = downloadArtifact(mkdirRetMap, mkdirSuccess, objectNames, traceId);
        } catch (Exception e) {
            if (e instanceof CurlException) {
                runProcessHandler.notifyComplete();
                return;
            }
        }

        if (objectNames != null && !objectNames.isEmpty()) {
            //remove object
            ossService.deleteObject(objectNames);
        }
        if (downloadRetMap != null && downloadSuccess) {
        }
    }

    /**
     * Blank commands are skipped. The callback given to EcsUtils.runCustomCommand prints an
     * execute-timeout failure with the finish time, completes the process and notifies listeners
     * with a deploy timeout event. A connection timeout shows a dialog on the UI thread; other
     * errors are reported and end the deploy through statDeployEnd.
     */
    private void executeCustomCommand(String command, String traceId) {
        try {
            if (!StringUtils.isBlank(command)) {
                //execute command
                String instanceId = deployEcsModel.getInstanceList().get(0).getInstanceId();
                String region = deployEcsModel.getRegion();
                EcsUtils.runCustomCommand(commandService, region, instanceId, command, runProcessHandler, result -> {
                    runProcessHandler.debug("invoke id: " + result.getInvokeId());
                    String errOutput = InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FINISH_FAILED, "execute timeout",
                        StringUtils.formatDateStr(result.getFinishedTime()));
                    runProcessHandler.printError(errOutput);
                    runProcessHandler.notifyComplete();
                    TaskEvent event = taskEvent.apply("deploy timeout");
                    notifyListeners.accept(event);
                });
            }
        } catch (ConnectTimeoutException e1) {
            ExecutionUtils.invokeLater(() -> new ConnectTimeoutDialog().show());
        } catch (Exception e) {
            AliyunClientExceptionUtils.ecsExecuteUserCmd(e, runProcessHandler);
            statDeployEnd.apply(false, e.getMessage(), new REvent(EventTypeEnum.DEPLOY, traceId));
        }
    }

    /**
     * Runs the mkdir commands only when the single object name is not the empty string or the
     * object list is non-empty; a null name also passes this test. Only the last command's result
     * map is kept. It is returned while mkdirSuccess is true, otherwise null, and a null result
     * makes downloadArtifact skip the download.
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> runCreateUploadDirCmd(String objectName, List<String> objectNames,
                                                                                                                  Map<String, List<String>> dirs, String traceId) {
        boolean ossBathUploadSuccess = objectNames != null && !objectNames.isEmpty();
        if (!"".equals(objectName) || (ossBathUploadSuccess)) {

            Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap = null;
            List<String> commands = createUploadDirCmd(dirs);
            for (String command : commands
            ) {
                // An error on one command is reported but does not stop the loop, so later
                // commands still run.
                try {
                    runProcessHandler.debug(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_CMD_CREATE_DIR, command));
                    String region = deployEcsModel.getRegion();
                    String instanceId = deployEcsModel.getInstanceList().get(0).getInstanceId();
                    mkdirRetMap = commandService.runAndDeleteCommand(region, instanceId, command, StandardCharsets.UTF_8.name());
                    handleCreateUploadDirCmdResult(mkdirRetMap);

                } catch (ConnectTimeoutException e1) {
                    ExecutionUtils.invokeLater(() -> new ConnectTimeoutDialog().show());
                } catch (Exception e) {
                    AliyunClientExceptionUtils.ecsCreateUploadDirCmdHandle(e, runProcessHandler);
                    statDeployEnd.apply(false, e.getMessage(), new REvent(EventTypeEnum.DEPLOY, traceId));
                }
            }

            if (mkdirSuccess) {
                runProcessHandler.printInfo(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_SUCCESS));
                return mkdirRetMap;
            }
        }
        return null;
    }

    /**
     * Downloads only when directory creation returned results and succeeded and the object list is
     * non-empty; objectNames must not be null once the first two checks pass.
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadArtifact(
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap, boolean mkdirSuccess, List<String> objectNames,
        String traceId) throws
        CommandException, CloudAssistantException, UnsupportedEncodingException, CurlException, ClientException, EcsInstanceException {

        if (mkdirRetMap != null && mkdirSuccess && objectNames.size() > 0) {
            Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap = null;
            String root = null;
            // For a maven deploy the single folder to move is the last segment of the target path;
            // other deploy types take a name from each artifact path further down.
            if (deployEcsModel.getDeployType().equals("maven")) {
                root = new File(deployEcsModel.getTargetPath()).getName();
            }

            String curlFormat = "curl '%s' -o /tmp/%s";
            // The leading backslash makes the shell run cp without any alias; the forced recursive
            // copy comes first, and the temporary copy is removed only if it succeeds.
            String mvFormat = "\\cp -rf /tmp/%s %s && rm -rf /tmp/%s";
            StringBuilder command = new StringBuilder();
            Iterator<String> it = objectNames.iterator();
            runProcessHandler.printInfo(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOADING));

            while (it.hasNext()) {
                String objectName = it.next();
                // The local name is the object name with its first 55 characters dropped and
                // backslashes turned into slashes; a name shorter than 55 characters makes
                // substring throw.
                String fileName = objectName.substring(55).replace("\\", "/");
                String remoteUrl = ossService.generatePresignedUrl(String.format(BUCKET_NAME, deployEcsModel.getRegion()), objectName, -1);
                command.append(String.format(curlFormat, remoteUrl, fileName))
                    .append(";");
                // Curl commands are joined with semicolons and sent in batches: a batch runs once
                // its default-charset byte length reaches 10240 or the last object has been added.
                // With three commands of 4000 bytes each, the first two continue, and the third
                // brings the batch to 12000 bytes and runs all three together.
                if (command.toString().getBytes().length < 10240 && it.hasNext()) {
                    continue;
                }
                downloadRetMap = executeDownloadCommand(command.toString(), traceId);
                command.delete(0, command.length());
            }

            //mv file
            if (deployEcsModel.getDeployType().equals("maven")) {
                downloadRetMap = executeDownloadCommand(String.format(mvFormat, root, deployEcsModel.getDeployLocation(), CommonUtils.checkParentheses(root)), traceId);
            } else {
                String[] roots = deployEcsModel.getArtifactPath().split(",");
                for (String s : roots
                ) {
                    root = CommonUtils.checkParentheses(new File(s).getName());
                    downloadRetMap = executeDownloadCommand(String.format(mvFormat, root, deployEcsModel.getDeployLocation(), root), traceId);
                }
            }

            // downloadSuccess reflects the last Finished or Failed result seen across all download
            // and move commands.
            if (downloadSuccess) {
                runProcessHandler.printInfo(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_SUCCESS));
            }
            return downloadRetMap;
        }
        return null;
    }

    /**
     * Scans every invocation result of one command. A Finished result sets downloadSuccess and
     * decodes the Base64 output; a curl-not-found message or a non-zero exit code prints the error
     * and throws CurlException. A Failed result clears the flag, notifies listeners and completes
     * the process without throwing. CurlException is reported to statDeployEnd and rethrown. A
     * connection timeout shows a dialog; any other exception is reported. In those two cases the
     * map obtained so far is returned, which is null if the call itself failed.
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> executeDownloadCommand(String command, String traceId) throws
        CommandException, CloudAssistantException, UnsupportedEncodingException, CurlException, ClientException, EcsInstanceException {
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap = null;

        try {
            runProcessHandler.debug(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_CMD_DOWNLOAD, command));
            String instanceId = deployEcsModel.getInstanceList().get(0).getInstanceId();
            downloadRetMap = commandService.runAndDeleteCommand(deployEcsModel.getRegion(), instanceId, command, StandardCharsets.UTF_8.name());
            for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults : downloadRetMap.values()
            ) {
                for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults
                ) {
                    if ("Finished".equals(result.getInvokeRecordStatus())) {
                        downloadSuccess = true;
                        String out = Base64Helper.decode(result.getOutput(), StandardCharsets.UTF_8.name());
                        String temp = ErrorInfoConvertUtils.commandNotFound(out);
                        if (ErrorInfoEnum.CURL_COMMAND_NOT_FOUND.getDisplay().equals(temp) || result.getExitCode() != 0L) {
                            runProcessHandler.printError(LogUtils.getInstance().formatResultLog(
                                ILogLevelEnum.ERROR,
                                temp,
                                StringUtils.formatDateStr(result.getFinishedTime())));
                            throw new CurlException(temp);
                        }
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
        } catch (ConnectTimeoutException e1) {
            ExecutionUtils.invokeLater(() -> new ConnectTimeoutDialog().show());
        } catch (Exception e) {
            if (e instanceof CurlException) {
                statDeployEnd.apply(false, e.getMessage(), new REvent(EventTypeEnum.DEPLOY, traceId));
                throw e;
            }
            AliyunClientExceptionUtils.ecsDownloadHandle(e, runProcessHandler);
            statDeployEnd.apply(false, e.getMessage(), new REvent(EventTypeEnum.DEPLOY, traceId));
        }

        return downloadRetMap;
    }

    /**
     * Builds mkdir -p commands; with no entries it returns just the command for the deploy
     * location. For an entry with children, the names are joined into a shell brace list under
     * /tmp/<key> with a trailing comma before the closing brace. A list is split into further
     * commands once it reaches 10240 bytes. Example: location /opt/app, key k, children a and b
     * gives mkdir -p /opt/app /tmp/k/{a,b,}.
     */
    private List<String> createUploadDirCmd(Map<String, List<String>> dirs) {
        List<String> commands = new ArrayList<>();
        String command = String.format("mkdir -p %s", deployEcsModel.getDeployLocation());
        if (dirs.size() > 0) {
            for (Map.Entry entry : dirs.entrySet()) {
                // Counts the commands emitted for this entry, so only the entry's first chunk
                // carries the base command with the deploy location.
                int createCmdTimes = 0;
                if (((List) entry.getValue()).size() > 0) {
                    Iterator<String> iterator = ((List<String>) entry.getValue()).iterator();
                    String needMkdirsRoot = "/tmp/" + entry.getKey() + "/{";
                    StringBuilder sb = new StringBuilder(needMkdirsRoot);

                    // split into several mkdir commands when one grows too long
                    while (iterator.hasNext()) {
                        sb.append(iterator.next())
                            .append(",");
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
                        sb.append(needMkdirsRoot);
                    }

                } else {
                    // A childless entry appends /tmp/<key> to the running base command, so every
                    // later command built from it repeats that path. For keys x then y this gives
                    // mkdir -p /opt/app /tmp/x, then mkdir -p /opt/app /tmp/x /tmp/y.
                    command += " /tmp/" + entry.getKey();
                    commands.add(command);
                }
            }
        } else {
            commands.add(command);
        }
        return commands;
    }

    /**
     * Each result overwrites mkdirSuccess, so the last Finished or Failed result decides it. A
     * non-zero exit code prints the command output; a Failed status also completes the process and
     * notifies listeners.
     */
    private void handleCreateUploadDirCmdResult(Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap) {
        for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults : mkdirRetMap.values()
        ) {
            for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults
            ) {
                if ("Finished".equals(result.getInvokeRecordStatus())) {
                    if (result.getExitCode() == 0L) {
                        mkdirSuccess = true;
                    } else {
                        mkdirSuccess = false;
                        // print logs to the ide console
                        runProcessHandler.printError(LogUtils.getInstance().formatResultLog(
                            ILogLevelEnum.ERROR,
                            StringUtils.printOutput(result),
                            StringUtils.formatDateStr(result.getFinishedTime())
                        ));
                    }
                } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                    runProcessHandler.debug("invoke id: " + result.getInvokeId());
                    mkdirSuccess = false;
                    runProcessHandler.printError(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_FAILED));
                    runProcessHandler.notifyComplete();
                    TaskEvent event = taskEvent.apply(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_FAILED));
                    notifyListeners.accept(event);
                }
            }
        }
    }

    /**
     * Returns an empty string for a blank after-command. A command without the prefix runs after
     * changing into the deploy location: location /opt/app and command sh start.sh give source
     * /etc/profile; cd /opt/app; sh start.sh.
     */
    private String concatAfterCommand() {
        String command = "";
        String afterCommand = deployEcsModel.getAfterCommand();
        if (StringUtils.isBlank(afterCommand)) {
            return command;
        }
        if (afterCommand.startsWith(CMD_PREFIX)) {
            command = afterCommand;
        } else {
            command = CMD_PREFIX + " " + deployEcsModel.getDeployLocation() + "; " + afterCommand;
        }

        return command;
    }

    /**
     * Unlike the after-command, this does not change directory: a command without the prefix only
     * gets source /etc/profile; prepended with no space, so ls becomes source /etc/profile;ls.
     */
    private String concatBeforeCommand() {
        String command = "";
        String beforeCommand = deployEcsModel.getBeforeCommand();
        if (StringUtils.isBlank(beforeCommand)) {
            return command;
        }

        if (beforeCommand.startsWith(CMD_PREFIX)) {
            command = beforeCommand;
        } else {
            command = "source /etc/profile;" + beforeCommand.toString();
        }

        return command;
    }
}
