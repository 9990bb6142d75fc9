/*
 * Deploys an artifact to one Windows cloud instance through remote PowerShell commands and reports
 * progress to a run console. The public entry point runs three remote stages in order: create
 * upload directories, download the uploaded objects into C:\ActTemp and copy them to the deploy
 * location, then run the user's custom command. Each stage runs only when the previous one
 * returned a result map and its success flag is still set. The flags mkdirSuccess and
 * downloadSuccess are instance fields shared by the result handlers. The callbacks
 * notifyListeners, taskEvent and statDeployEnd report failures and the final outcome to the
 * caller.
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
import com.tordenix.intellij.core.RDataModel;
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

public class WindowsEcsDeploy extends AbstractWindowsEcs {

    /**
     * Host template for the in-region internal bucket endpoint; both placeholders are filled with
     * the deploy region.
     */
    private static final String BUCKET_URL = "cloud-toolkit-%s.oss-%s-internal.aliyuncs.com";

    private RunProcessHandler runProcessHandler;

    /**
     * Starts true and is overwritten by every Finished or Failed mkdir result, so it holds the
     * status of the last such result seen.
     */
    private boolean mkdirSuccess = true;

    /**
     * Same rule as mkdirSuccess, but set by each download or copy invocation result; it gates the
     * custom command stage.
     */
    private boolean downloadSuccess = true;

    private OssService ossService;

    private CommandService commandService;

    private CommandFactory commandFactory;
    /**
     * Called with success flag, message and record point to record how the deploy ended; it may be
     * called more than once per run.
     */
    private CubFunction<Boolean, String, RDataModel.RecordPoint> statDeployEnd;

    /**
     * Receives failure events built by taskEvent from a prompt message.
     */
    private Consumer<TaskEvent> notifyListeners;
    private Function<String, TaskEvent> taskEvent;

    private DeployEcsModel deployEcsModel;

    private EcsInstance instance;


    /**
     * Only the first instance in the model's list is used, so every remote command targets that
     * single instance.
     */
    public WindowsEcsDeploy(RunProcessHandler handler, OssService ossService, CommandService commandService,
                            DeployEcsModel deployEcsModel,
                            Consumer<TaskEvent> notifyListeners, Function<String, TaskEvent> taskEvent,
                            CubFunction<Boolean, String, RDataModel.RecordPoint> statDeployEnd) {
        this.runProcessHandler = handler;
        this.ossService = ossService;
        this.commandService = commandService;
        // The PowerShell factory is bound to the handler and builds every command string sent to
        // the instance.
        this.commandFactory = new PowerShellCommandFactory(runProcessHandler);
        this.statDeployEnd = statDeployEnd;
        this.taskEvent = taskEvent;
        this.notifyListeners = notifyListeners;
        this.deployEcsModel = deployEcsModel;
        this.instance = (EcsInstance) deployEcsModel.getInstanceList().get(0);
    }

    /**
     * upload and objectNames decide whether directory creation runs at all; needMakeDirs feeds the
     * mkdir commands; startTimestamp is the start time in milliseconds for the elapsed-time
     * message.
     */
    public void downloadFromOssAndExecuteCustomCommand(String upload, List<String> objectNames,
                                                       Map<String, List<String>> needMakeDirs, final String ips, final long startTimestamp) {

        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap = null;
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap = null;
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> deployRetMap = null;

        // The instance's default encoding is resolved once and passed to every remote run, so
        // results are decoded consistently.
        String defaultEncoding = getWindowsDefaultEncoding(runProcessHandler, commandService, commandFactory, instance);

        //创建存放上传文件的目录
        mkdirRetMap = runCreateUploadDirCmd(upload, objectNames, needMakeDirs, defaultEncoding);

        //在ECS服务器上下载文件，然后复制到部署路径下并删除临时文件
        downloadRetMap = downloadArtifact(mkdirRetMap, mkdirSuccess, objectNames, defaultEncoding);

        //删除OSS上的部署包
        if (objectNames != null && !objectNames.isEmpty()) {
            // The uploaded objects are deleted here whether or not the download succeeded, and
            // always before the custom command runs.
            ossService.deleteObject(objectNames);
        }
        //执行用户自定义指令
        if (downloadRetMap != null && downloadSuccess) {
            try {
                String command = deployEcsModel.getCommand();
                if (!StringUtils.isBlank(command)) {
                    // The command is first adjusted by the inherited concatCommand, then wrapped
                    // for the deploy location before it is sent.
                    command = concatCommand(command);
                    command = CommandUtil.getInstance().userCustomCommandForWindows(
                            commandFactory, command, deployEcsModel.getDeployLocation());
                    runProcessHandler.debug(String.format("custom command :{%s}", command));
                    deployRetMap = commandService.runCommand(deployEcsModel.getRegion(), instance.getInstanceId(), command,
                            ScriptTypeEnum.RUN_POWER_SHELL_SCRIPT, defaultEncoding);
                    handleExecuteUserCmdResult(deployRetMap);
                }
            } catch (Exception e) {
                // Failures of the custom command are reported and recorded as a failed deploy; the
                // method still goes on to print timing and complete.
                AliyunClientExceptionUtils.ecsExecuteUserCmd(e, runProcessHandler);
                statDeployEnd.apply(false, e.getMessage(), RDataModel.RecordPoint.DEPLOY);
            }
        }

        // Example: a start 12345 ms before now prints "12.345".
        double timeUsed = (System.currentTimeMillis() - startTimestamp) / 1000.0;
        runProcessHandler.printInfo(InformationPromptResourceBundle.getStringMessage(
                InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_TIME, String.format("%.3f", timeUsed)));

        // Completion is signalled on every path, including skipped or failed stages.
        runProcessHandler.notifyComplete();
    }

    /**
     * Returns the result map of the last mkdir command when mkdirSuccess is still set; otherwise
     * returns null. It also returns null when neither upload path produced anything, or when no
     * commands were built.
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> runCreateUploadDirCmd(
            String upload, List<String> objectNames, Map<String, List<String>> needMakeDirs, String defaultEncoding) {

        // A null upload counts as a successful single upload; only the empty string means none.
        boolean singleUploadSuccess = !"".equals(upload);
        boolean ossBathUploadSuccess = objectNames != null && !objectNames.isEmpty();
        if (singleUploadSuccess || ossBathUploadSuccess) {
            Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap = null;
            List<String> commands = createUploadDirCmd(commandFactory, needMakeDirs, deployEcsModel.getDeployLocation());
            for (String command : commands) {
                try {
                    runProcessHandler.debug(String.format("length:{%sB},create upload directory command :{%s},",
                            command.getBytes().length, command));
                    mkdirRetMap = commandService.runAndDeleteCommand(deployEcsModel.getRegion(),
                            instance.getInstanceId(), command,
                            ScriptTypeEnum.RUN_POWER_SHELL_SCRIPT, defaultEncoding);
                    // An exception from one command is reported and recorded, but the loop still
                    // runs the remaining commands.
                    handleCreateUploadDirCmdResult(mkdirRetMap);
                } catch (Exception e) {
                    AliyunClientExceptionUtils.ecsCreateUploadDirCmdHandle(e, runProcessHandler);
                    statDeployEnd.apply(false, e.getMessage(), RDataModel.RecordPoint.DEPLOY);
                }
            }
            if (mkdirSuccess) {
                runProcessHandler.printInfo(InformationPromptResourceBundle.getStringMessage(
                        InformationPromptResourceProperties.DEPLOY_MKDIR_SUCCESS));
                return mkdirRetMap;
            }
        }
        return null;
    }

    //下载文件&复制到部署路径下，多文件可以在这里复制到多个路径下
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadArtifact(
            Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap,
            boolean mkdirSuccess, List<String> objectNames, String defaultEncoding) {
        // Skips the whole stage when directory creation returned nothing, failed, or there are no
        // objects to fetch.
        if (mkdirRetMap != null && mkdirSuccess && objectNames.size() > 0) {
            Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap = null;
            String remoteUrl = null;
            String fileName = null;
            String root = null;

            // For maven deploys the file name of the target path is the single item later copied
            // out of C:\ActTemp.
            if (deployEcsModel.getDeployType().equals("maven")){
                root = new File(deployEcsModel.getTargetPath()).getName();
            }

            //支持多文件批量下载
            String command = "";
            runProcessHandler.printInfo(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOADING));

            // Download commands are batched into as few remote runs as the length limit allows.
            for (String ossFilePath : objectNames) {
                //去掉对象名前55个字符的前缀，得到临时目录下的相对路径
                fileName = "C:\\ActTemp\\" + ossFilePath.substring(55).replace("\\","/");
                // Example: region r and object name o give the URL
                // "cloud-toolkit-r.oss-r-internal.aliyuncs.com/o".
                remoteUrl =  String.format("%s/%s",  String.format(BUCKET_URL,deployEcsModel.getRegion(),deployEcsModel.getRegion()),ossFilePath);

                String newCommand = commandFactory.webRequestCommand().webRequest(
                        remoteUrl ,fileName);
                String temp = CommandUtil.getInstance().appendCommand(ShellType.POWER_SHELL, command, newCommand);
                double base64Length = CommandUtil.getInstance().base64AfterLength(temp);
                // When adding this object would reach the limit, the batch built so far is sent
                // and a new batch starts with this object's command. Example: if objects A and B
                // fit together but A+B+C does not, A+B is sent here and C waits for the final send
                // below.
                if (base64Length >= 15360.0){
                    //长度检测，避免超过15k限制
                    downloadRetMap = executeDownloadCommand(command,  defaultEncoding);
                    command = newCommand;
                }else{
                    command = temp;
                }
            }

            // Sends the last batch; command is empty only when there were no objects to add.
            if (StringUtils.isNotEmpty(command)){
                downloadRetMap = executeDownloadCommand(command, defaultEncoding);
            }

            // Maven deploys copy one file from the temp directory to the deploy location and then
            // delete the temp copy, in a single remote run.
            if (deployEcsModel.getDeployType().equals("maven")){
                String path = "C:\\ActTemp\\" + root;
                String copy = commandFactory.copyCommand().copyFile(path, deployEcsModel.getDeployLocation());
                String remove = commandFactory.deleteCommand().removeFile(path);
                String finished = CommandUtil.getInstance().appendCommand(ShellType.POWER_SHELL, copy, remove);
                downloadRetMap = executeDownloadCommand(finished, defaultEncoding);
                runProcessHandler.debug(String.format("single command :{ %s }", finished));
            }else {
                //存在多个需要复制的文件
                String[] roots = deployEcsModel.getArtifactPath().split("\\,");

                for (int i = 0; i < roots.length; i++) {
                    File rootPath = new File(roots[i]);
                    String rootName = rootPath.getName();

                    String path = "C:\\ActTemp\\" + rootName ;
                    String copy, remove;

                    //复制文件是路径还是文件
                    if (rootPath.isDirectory()){
                        copy = commandFactory.copyCommand().copyRecurse(path, deployEcsModel.getDeployLocation());
                        remove = commandFactory.deleteCommand().removeDir(path);

                    }else{
                        copy = commandFactory.copyCommand().copyFile(path, deployEcsModel.getDeployLocation());
                        remove = commandFactory.deleteCommand().removeFile(path);
                    }

                    String finished = CommandUtil.getInstance().appendCommand(ShellType.POWER_SHELL, copy, remove);
                    // Only the last run's map is returned, and downloadSuccess reflects the last
                    // result status seen across all batches and copies.
                    downloadRetMap = executeDownloadCommand(finished, defaultEncoding);
                    runProcessHandler.debug(String.format("single command :{ %s }", finished));
                }

            }

            if (downloadSuccess) {
                runProcessHandler.printInfo(InformationPromptResourceBundle
                        .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_SUCCESS));
            }

            return downloadRetMap;
        }
        return null;
    }

    /**
     * Runs one PowerShell script on the instance, deletes the remote command afterwards, and scans
     * every invocation result. Any exception, including one while reading results, is reported and
     * recorded as a failed deploy, and the map assigned so far (null if the run threw) is
     * returned.
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> executeDownloadCommand(
            String command, String defaultEncoding) {
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap = null;
        try {
            double base64Length = CommandUtil.getInstance().base64AfterLength(command);
            runProcessHandler.debug(String.format("command length:{%sB},download command:{%s}", base64Length, command));
            downloadRetMap = commandService.runAndDeleteCommand(
                    deployEcsModel.getRegion(), instance.getInstanceId(), command,
                    ScriptTypeEnum.RUN_POWER_SHELL_SCRIPT, defaultEncoding);
            for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults : downloadRetMap.values()) {
                for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults) {
                    // Finished output is base64 and decoded with the instance encoding for the
                    // debug log.
                    if ("Finished".equals(result.getInvokeRecordStatus())) {
                        downloadSuccess = true;
                        String output = Base64Helper.decode(result.getOutput(), defaultEncoding);
                        runProcessHandler.debug(String.format("download result :{%s}", output));
                    } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                        // A Failed result prints the download timeout message, emits a task event
                        // and signals completion. The loop and the caller's later steps still
                        // continue.
                        downloadSuccess = false;
                        runProcessHandler.printError(InformationPromptResourceBundle
                                .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_TIMEOUT));

                        TaskEvent event = taskEvent.apply(InformationPromptResourceBundle
                                .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_TIMEOUT));
                        notifyListeners.accept(event);
                        runProcessHandler.notifyComplete();
                    }
                }
            }
        } catch (Exception e) {
            AliyunClientExceptionUtils.ecsDownloadHandle(e, runProcessHandler);
            statDeployEnd.apply(false, e.getMessage(), RDataModel.RecordPoint.DEPLOY);
        }
        return downloadRetMap;
    }

    /**
     * Marks each Finished result as success and each Failed result as failure, so the last result
     * seen decides mkdirSuccess. A Failed result also prints the mkdir timeout message, completes
     * the handler and notifies listeners.
     */
    private void handleCreateUploadDirCmdResult(
            Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap) {
        for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults : mkdirRetMap.values()) {
            for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults) {
                if ("Finished".equals(result.getInvokeRecordStatus())) {
                    try {
                        // Output is decoded as UTF-8 here; a decoding error leaves mkdirSuccess
                        // unchanged.
                        String output = Base64Helper.decode(result.getOutput(), StandardCharsets.UTF_8.name());
                        runProcessHandler.debug(String.format("upload dir create result  :{%s}", output));
                        mkdirSuccess = true;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                    mkdirSuccess = false;
                    runProcessHandler.printError(InformationPromptResourceBundle
                            .getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_TIMEOUT));
                    runProcessHandler.notifyComplete();
                    TaskEvent event = taskEvent.apply(InformationPromptResourceBundle
                            .getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_TIMEOUT));
                    notifyListeners.accept(event);
                }
            }
        }
    }

    /**
     * Each Finished result prints the trimmed command output with its finish time and records a
     * successful deploy. Each Failed result prints a timeout failure with the formatted finish
     * time, completes the handler and emits a "deploy timeout" event.
     */
    private void handleExecuteUserCmdResult(
            Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> deployRetMap) {
        for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults : deployRetMap.values()) {
            for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults) {
                if ("Finished".equals(result.getInvokeRecordStatus())) {
                    String cmdOutput = "";
                    try {
                        cmdOutput = Base64Helper.decode(result.getOutput(), StandardCharsets.UTF_8.name());
                        cmdOutput = cmdOutput.trim();
                    } catch (UnsupportedEncodingException e) {
                        // On a decoding error the stack trace is printed and the success message
                        // is shown with empty output.
                        runProcessHandler.printInfo("\n" + ExceptionUtils.getExceptionStack(e) + "\n");
                    }
                    String output = InformationPromptResourceBundle.getStringMessage(
                            InformationPromptResourceProperties.DEPLOY_FINISH_SUCCESS, cmdOutput,
                            result.getFinishedTime());
                    runProcessHandler.printInfo(output);
                    statDeployEnd.apply(true, "deploy ecs success", RDataModel.RecordPoint.DEPLOY);
                } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                    String errOutput = InformationPromptResourceBundle.getStringMessage(
                            InformationPromptResourceProperties.DEPLOY_FINISH_FAILED, "execute timeout",
                            StringUtils.formatDateStr(result.getFinishedTime()));
                    runProcessHandler.printError(errOutput);
                    runProcessHandler.notifyComplete();
                    TaskEvent event = taskEvent.apply("deploy timeout");
                    notifyListeners.accept(event);
                }
            }
        }
    }
}
