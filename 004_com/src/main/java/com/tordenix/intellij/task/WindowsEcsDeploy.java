/*
 * Deploys an artifact to one Windows ECS instance through remote PowerShell scripts. deployProcess
 * runs the configured before command, calls the caller's upload step, and only if that returns
 * true goes on. It then creates folders, has the instance fetch each object from the region's
 * internal OSS host into C:\ActTemp, copies the files to the deploy location and runs the after
 * command. Each remote step goes through CommandService, and its InvocationResult statuses are
 * read for "Finished" or "Failed". The mkdirSuccess and downloadSuccess fields are set by the
 * result handlers and read later to gate downloading and success messages.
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
import com.tordenix.intellij.core.RDataModel.RecordPoint;
import com.tordenix.intellij.model.ecs.DeployEcsModel;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.task.function.CubFunction;
import com.tordenix.intellij.util.AliyunClientExceptionUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.ecs.model.v20140526.DescribeInvocationResultsResponse.Invocation.InvocationResult;
import com.aliyuncs.utils.Base64Helper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class WindowsEcsDeploy extends AbstractWindowsEcs {

    /**
     * Host template with two %s slots, both filled with the region; downloadArtifact builds the
     * same host inline.
     */
    private static final String BUCKET_URL = "cloud-toolkit-%s.oss-%s-internal.aliyuncs.com";
    private RunProcessHandler runProcessHandler;

    /**
     * Starts true and is overwritten by handleCreateUploadDirCmdResult, so it holds the outcome of
     * the last "Finished" or "Failed" mkdir result seen; runCreateUploadDirCmd reads it.
     */
    private boolean mkdirSuccess = true;
    /**
     * Starts true and is overwritten by executeDownloadCommand; downloadArtifact reads it once all
     * batches and copies have run, to decide whether to print the download success message.
     */
    private boolean downloadSuccess = true;
    private OssService ossService;
    private CommandService commandService;
    private CommandFactory commandFactory;
    /**
     * Called with false and the exception message when a remote call throws, and with true when a
     * user command finishes.
     */
    private CubFunction<Boolean, String, RecordPoint> statDeployEnd;
    private Consumer<TaskEvent> notifyListeners;
    private Function<String, TaskEvent> taskEvent;
    private DeployEcsModel deployEcsModel;
    private EcsInstance instance;

    public WindowsEcsDeploy(RunProcessHandler runProcessHandler, OssService ossService, CommandService commandService,
                            DeployEcsModel deployEcsModel, Consumer<TaskEvent> notifyListeners,
                            Function<String, TaskEvent> taskEvent,
                            CubFunction<Boolean, String, RecordPoint> statDeployEnd) {
        this.runProcessHandler = runProcessHandler;
        this.ossService = ossService;
        this.commandService = commandService;
        // Every command string in this class is built by this PowerShell factory, matching the
        // RUN_POWER_SHELL_SCRIPT type used on each remote call.
        this.commandFactory = new PowerShellCommandFactory(runProcessHandler);
        this.statDeployEnd = statDeployEnd;
        this.taskEvent = taskEvent;
        this.notifyListeners = notifyListeners;
        this.deployEcsModel = deployEcsModel;
        // Only the first instance of the model's list is targeted, so the list must be non-empty
        // and its first element an EcsInstance.
        this.instance = (EcsInstance) deployEcsModel.getInstanceList().get(0);
    }

    /**
     * upload and objectNames describe what uploadToOss sends, and needMakeDirs feeds the
     * folder-creation commands. The before command runs even if the upload later fails; the
     * download and the after command run only when uploadToOss returns true.
     */
    public void deployProcess(String upload, List<String> objectNames, Map<String, List<String>> needMakeDirs, Supplier<Boolean> uploadToOss) {
        // The instance's default encoding is used when sending custom commands and decoding
        // download output.
        String defaultEncoding = getWindowsDefaultEncoding(this.runProcessHandler, this.commandService, this.commandFactory, this.instance);
        String beforeCommand = this.deployEcsModel.getBeforeCommand();
        runProcessHandler.print(String.format("before command :[%s]\n", beforeCommand));
        executeCustomCommand(beforeCommand, defaultEncoding);
        Boolean uploadSuccess = uploadToOss.get();
        if (uploadSuccess) {
            downloadFromOss(upload, objectNames, needMakeDirs);
            String afterCommand = this.deployEcsModel.getAfterCommand();
            runProcessHandler.print(String.format("after command :[%s]\n",afterCommand));
            executeCustomCommand(afterCommand, defaultEncoding);
        }

    }

    /**
     * 从oss下载部署文件到指定的的目录
     * @param upload  上传目录
     * @param objectNames  oss全路径
     * @param needMakeDirs  需要提前创建的文件夹
     */
    private void downloadFromOss(String upload, List<String> objectNames, Map<String, List<String>> needMakeDirs) {
        // These locals start true; the mkdirSuccess passed on is always true, so the real gate on
        // downloading is whether runCreateUploadDirCmd returned a non-null map.
        boolean mkdirSuccess = true;
        boolean downloadSuccess = true;
        String defaultEncoding = getWindowsDefaultEncoding(this.runProcessHandler, this.commandService, this.commandFactory, this.instance);
        // Returns null when there is nothing to upload, when no command produced a result, or when
        // the last mkdir result was "Failed".
        Map<String, List<InvocationResult>> mkdirRetMap = runCreateUploadDirCmd(upload, objectNames, needMakeDirs, defaultEncoding);
        downloadArtifact(mkdirRetMap, mkdirSuccess, objectNames, defaultEncoding);
        // The uploaded objects are deleted from OSS once the download step returns, whether or not
        // it ran or succeeded.
        if (objectNames != null && !objectNames.isEmpty()) {
            ossService.deleteObject(objectNames);
        }
    }

    /**
     * Blank commands are skipped. Exceptions are reported through the handler and statDeployEnd
     * instead of being rethrown, so deployProcess continues to the upload after a failing before
     * command.
     */
    private void executeCustomCommand(String command, String defaultEncoding) {
        try {
            if (!StringUtils.isBlank(command)) {
                // concatCommand comes from the parent class; the result is then wrapped by
                // CommandUtil together with the deploy location before it is sent.
                command = concatCommand(command);
                command = CommandUtil.getInstance().userCustomCommandForWindows(this.commandFactory,
                        command, this.deployEcsModel.getDeployLocation());
                this.runProcessHandler.debug(String.format("custom command :{%s}", command));
                Map<String, List<InvocationResult>> deployRetMap = this.commandService.runCommand(this.deployEcsModel.getRegion(),
                        this.instance.getInstanceId(), command, ScriptTypeEnum.RUN_POWER_SHELL_SCRIPT, defaultEncoding);
                // Handles before and after commands alike, so a finished before command also
                // reports a successful deploy through statDeployEnd.
                handleExecuteUserCmdResult(deployRetMap);
            }
        } catch (Exception e) {
            AliyunClientExceptionUtils.ecsExecuteUserCmd(e, this.runProcessHandler);
            this.statDeployEnd.apply(false, e.getMessage(), RecordPoint.DEPLOY);
        }
    }

    /**
     * 创建上传目录的命令
     */
    private Map<String, List<InvocationResult>> runCreateUploadDirCmd(String objectName, List<String> objectNames,
                                              Map<String, List<String>> dirs, String defaultEncoding) {

        // Folders are created when either the upload path is not "" (a null path also passes) or
        // there are object keys.
        boolean ossBathUploadSuccess = objectNames != null && !objectNames.isEmpty();
        if (!"".equals(objectName) || ossBathUploadSuccess) {

            Map<String, List<InvocationResult>> mkdirRetMap = null;
            List<String> commands = createUploadDirCmd(this.commandFactory, dirs, this.deployEcsModel.getDeployLocation());
            // Each folder command is a separate remote run. Only the last result map is kept, and
            // an exception on one command is reported but does not stop the others.
            for (String command : commands) {
                try {
                    this.runProcessHandler.debug(String.format("create upload directory command :{%s}", command));
                    mkdirRetMap = this.commandService.runAndDeleteCommand(this.deployEcsModel.getRegion(),
                            this.instance.getInstanceId(), command, ScriptTypeEnum.RUN_POWER_SHELL_SCRIPT, defaultEncoding);
                    handleCreateUploadDirCmdResult(mkdirRetMap);
                } catch (Exception e) {
                    AliyunClientExceptionUtils.ecsCreateUploadDirCmdHandle(e, this.runProcessHandler);
                    this.statDeployEnd.apply(false, e.getMessage(), RecordPoint.DEPLOY);
                }
            }
            if (this.mkdirSuccess) {
                this.runProcessHandler.printInfo(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_SUCCESS));
                return mkdirRetMap;

            }
        }
        return null;
    }

    /**
     * 从oss下载部署文件到指定的的目录
     */
    private Map<String, List<InvocationResult>> downloadArtifact(Map<String, List<InvocationResult>> mkdirRetMap,
                                                                 boolean mkdirSuccess, List<String> objectNames, String defaultEncoding) {
        // Runs only with a mkdir result, a true flag and at least one key; objectNames must not be
        // null here.
        if (mkdirRetMap != null && mkdirSuccess && objectNames.size() > 0) {
            Map<String, List<InvocationResult>> downloadRetMap = null;
            String remoteUrl = null;
            String fileName = null;
            String root = null;
            if (this.deployEcsModel.getDeployType().equals("maven")) {
                // For Maven deploys only the last name element of the target path is copied out of
                // C:\ActTemp at the end.
                root = (new File(this.deployEcsModel.getTargetPath())).getName();
            }

            String command = "";
            this.runProcessHandler.printInfo(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOADING));

            // Download commands are packed into batches. Each new web request is appended to the
            // current batch, and the combined script's Base64 length is checked before the batch
            // is accepted.
            for (String ossFilePath : objectNames) {
                // skip the fixed-length prefix of the object key to get the relative file path
                fileName = "C:\\ActTemp\\" + ossFilePath.substring(55).replace("\\", "/");
                // The URL is the internal OSS host for the model's region, a slash, then the full
                // object key.
                remoteUrl = String.format("%s/%s", String.format("cloud-toolkit-%s.oss-%s-internal.aliyuncs.com",
                        this.deployEcsModel.getRegion(), this.deployEcsModel.getRegion()), ossFilePath);
                String newCommand = this.commandFactory.webRequestCommand().webRequest(remoteUrl, fileName);
                String temp = CommandUtil.getInstance().appendCommand(ShellType.POWER_SHELL, new String[]{command, newCommand});
                double base64Length = CommandUtil.getInstance().base64AfterLength(temp);
                // flush the batch before the encoded script grows too long
                if (base64Length >= 15360.0D) {
                    downloadRetMap = executeDownloadCommand(command, defaultEncoding);
                    command = newCommand;
                } else {
                    command = temp;
                }
            }
            // Sends the last partial batch, which the loop leaves unsent because it only flushes
            // when the limit is reached.
            if (StringUtils.isNotEmpty(command)) {
                downloadRetMap = executeDownloadCommand(command, defaultEncoding);
            }
            if (this.deployEcsModel.getDeployType().equals("maven")) {
                String path = "C:\\ActTemp\\" + root;
                String copy = this.commandFactory.copyCommand().copyFile(path, this.deployEcsModel.getDeployLocation());
                String remove = this.commandFactory.deleteCommand().removeFile(path);
                String finished = CommandUtil.getInstance().appendCommand(ShellType.POWER_SHELL, new String[]{copy, remove});
                downloadRetMap = executeDownloadCommand(finished,defaultEncoding);
                this.runProcessHandler.debug(String.format("single command :{ %s }",finished));
            } else {
                // Non-Maven artifacts are a comma-separated list of paths. For each one, its last
                // name element is moved from C:\ActTemp to the deploy location, and the matching
                // temp entry is deleted.
                String[] roots = this.deployEcsModel.getArtifactPath().split("\\,");
                for (int i = 0; i < roots.length; i++) {
                    File rootPath = new File(roots[i]);
                    String rootName = rootPath.getName();
                    String path = "C:\\ActTemp\\" + rootName;
                    String copy;
                    String remove;
                    // isDirectory checks the path on the machine running this code, not on the
                    // instance, and picks recursive copy and folder removal over single-file copy
                    // and removal.
                    if (rootPath.isDirectory()) {
                        copy = this.commandFactory.copyCommand().copyRecurse(path, this.deployEcsModel.getDeployLocation());
                        remove = this.commandFactory.deleteCommand().removeDir(path);
                    } else {
                        copy = this.commandFactory.copyCommand().copyFile(path, this.deployEcsModel.getDeployLocation());
                        remove = this.commandFactory.deleteCommand().removeFile(path);
                    }
                    String finished = CommandUtil.getInstance().appendCommand(ShellType.POWER_SHELL, new String[]{copy, remove});
                    downloadRetMap = executeDownloadCommand(finished,defaultEncoding);
                    this.runProcessHandler.debug(String.format("single command :{ %s }",finished));

                }
            }
            if (this.downloadSuccess) {
                this.runProcessHandler.printInfo(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_SUCCESS));
            }
            // Holds only the result of the last command sent, and is null if that call threw;
            // downloadFromOss ignores it.
            return downloadRetMap;
        }
        return null;
    }

    private Map<String, List<InvocationResult>> executeDownloadCommand(String command, String defaultEncoding) {
        Map<String, List<InvocationResult>> downloadRetMap = null;
        try {
            double base64Length = CommandUtil.getInstance().base64AfterLength(command);
            this.runProcessHandler.debug(String.format("download command:{%s}",base64Length,command));
            // The script is deleted from the instance after running, unlike the user commands in
            // executeCustomCommand, which use runCommand.
            downloadRetMap = this.commandService.runAndDeleteCommand(this.deployEcsModel.getRegion(),
                    instance.getInstanceId(), command, ScriptTypeEnum.RUN_POWER_SHELL_SCRIPT, defaultEncoding);
            for (List<InvocationResult> invocationResults : downloadRetMap.values()) {
                for (InvocationResult result : invocationResults) {
                    // Output is decoded with the instance's default encoding here, while the other
                    // handlers decode with UTF-8.
                    if ("Finished".equals(result.getInvokeRecordStatus())) {
                        this.downloadSuccess = true;
                        String output = Base64Helper.decode(result.getOutput(), defaultEncoding);
                        this.runProcessHandler.debug(String.format("download result :{%s}",output));
                    } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                        this.runProcessHandler.debug("invoke id: " + result.getInvokeId());
                        this.downloadSuccess = false;
                        this.runProcessHandler.printError(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED));
                        TaskEvent event = this.taskEvent.apply(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED));
                        this.notifyListeners.accept(event);
                        this.runProcessHandler.notifyComplete();
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions, including a null result map, end here, so the method returns null and
            // statDeployEnd records a failed deploy.
            AliyunClientExceptionUtils.ecsDownloadHandle(e, this.runProcessHandler);
            this.statDeployEnd.apply(false, e.getMessage(), RecordPoint.DEPLOY);
        }
        return downloadRetMap;
    }


    /**
     * Statuses other than "Finished" and "Failed" leave mkdirSuccess unchanged, so the flag
     * reflects the last conclusive result across all commands.
     */
    private void handleCreateUploadDirCmdResult(Map<String, List<InvocationResult>> mkdirRetMap) {
        for (List<InvocationResult> invocationResults : mkdirRetMap.values()) {
            for (InvocationResult result : invocationResults) {
                if ("Finished".equals(result.getInvokeRecordStatus())) {
                    try {
                        String output = Base64Helper.decode(result.getOutput(), StandardCharsets.UTF_8.name());
                        this.runProcessHandler.debug(String.format("upload dir create result  :{%s}",output));
                        this.mkdirSuccess = true;
                    } catch (UnsupportedEncodingException e) {
                        // A decoding error here is only printed to the stack trace, so
                        // mkdirSuccess stays at its earlier value for this result.
                        e.printStackTrace();
                    }
                } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                    this.runProcessHandler.debug("invoke id: " + result.getInvokeId());
                    this.mkdirSuccess = false;
                    this.runProcessHandler.printError(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_FAILED));
                    // Completion is signalled before listeners get the failure event;
                    // executeDownloadCommand does these in the opposite order.
                    this.runProcessHandler.notifyComplete();
                    TaskEvent event = this.taskEvent.apply(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_FAILED));
                    this.notifyListeners.accept(event);
                }
            }
        }
    }


    /**
     * A finished command reports its trimmed UTF-8 output and finish time and records success. A
     * failed one is always reported as a timeout, whatever the real cause.
     */
    private void handleExecuteUserCmdResult(Map<String, List<InvocationResult>> deployRetMap) {
        for (List<InvocationResult> invocationResults : deployRetMap.values()) {
            for (InvocationResult result : invocationResults) {
                if ("Finished".equals(result.getInvokeRecordStatus())) {
                    String cmdOutput = "";
                    try {
                        cmdOutput = Base64Helper.decode(result.getOutput(), StandardCharsets.UTF_8.name());
                        cmdOutput = cmdOutput.trim();
                    } catch (UnsupportedEncodingException e) {
                        // If decoding fails, the stack trace is printed and the success message is
                        // built with an empty output.
                        this.runProcessHandler.printInfo("\n" + ExceptionUtils.getExceptionStack(e) + "\n");
                    }
                    String output = InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FINISH_SUCCESS,
                            new Object[]{cmdOutput, result.getFinishedTime()});
                    this.runProcessHandler.printInfo(output);
                    this.statDeployEnd.apply(true, "deploy ecs success", RecordPoint.DEPLOY);
                } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                    this.runProcessHandler.debug("invoke id: " + result.getInvokeId());
                    String errOutput = InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FINISH_FAILED,
                            new Object[]{"execute timeout", StringUtils.formatDateStr(result.getFinishedTime())});
                    this.runProcessHandler.printError(errOutput);
                    this.runProcessHandler.notifyComplete();
                    // Listeners get a fixed "deploy timeout" message rather than the localized
                    // text printed above.
                    TaskEvent event = this.taskEvent.apply("deploy timeout");
                    this.notifyListeners.accept(event);
                }
            }
        }
    }

}
