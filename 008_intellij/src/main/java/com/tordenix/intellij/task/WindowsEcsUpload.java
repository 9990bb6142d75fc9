/*
 * Deploys a local artifact, or one remote URL, to a single Windows cloud instance by sending
 * PowerShell scripts through CommandService and reading back the invocation results. The public
 * entry point runs four steps in order: query the instance's default encoding, create the needed
 * directories, download into the C:\ActTemp staging directory and copy into deployPath, then run
 * the user's custom command. Before the download, OSS objects are deleted if a key list was given.
 * The result handlers update the shared mkdirSuccess and downloadSuccess flags, and later steps
 * read those flags to decide whether to run. Successes and failures are reported through the
 * statDeployEnd callback under the DEPLOY_HOST record point.
 */
package com.tordenix.intellij.task;

import com.tordenix.commons.command.enums.ShellType;
import com.tordenix.commons.command.utils.CommandUtil;
import com.tordenix.commons.command.windows.CommandFactory;
import com.tordenix.commons.command.windows.powershell.factory.PowerShellCommandFactory;
import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.ecs.ScriptTypeEnum;
import com.tordenix.commons.ecs.service.CommandService;
import com.tordenix.commons.log.ILog;
import com.tordenix.commons.log.ILogLevelEnum;
import com.tordenix.commons.oss.service.OssService;
import com.tordenix.commons.resource.InformationPromptResourceBundle;
import com.tordenix.commons.resource.InformationPromptResourceProperties;
import com.tordenix.commons.util.CommonUtils;
import com.tordenix.commons.util.LogUtils;
import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.task.function.CubFunction;
import com.tordenix.intellij.util.AliyunClientExceptionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.ecs.model.v20140526.DescribeInvocationResultsResponse.Invocation;
import com.aliyuncs.utils.Base64Helper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * windows 批量部署主机方式
 */
public class WindowsEcsUpload extends AbstractWindowsEcs {
    /**
     * Host pattern for the internal OSS endpoint; both %s are filled with regionId and the object
     * key is appended after a slash, e.g. regionId "r1" and key "k" give
     * "cloud-toolkit-r1.oss-r1-internal.aliyuncs.com/k".
     */
    private static final String BUCKET_URL = "cloud-toolkit-%s.oss-%s-internal.aliyuncs.com";

    /**
     * Receives debug, info and error output for every step, including the full text of each script
     * sent.
     */
    private ILog logger;

    /**
     * 创建目录是否成功
     */
    private boolean mkdirSuccess = true;

    /**
     * 下载是否成功
     */
    private boolean downloadSuccess = true;

    private OssService ossService;

    private CommandService commandService;

    /**
     * Sent with every command invocation and also substituted twice into BUCKET_URL.
     */
    private String regionId;

    /**
     * In OSS mode, a comma-separated list of local paths whose last name components are looked for
     * under C:\ActTemp; in URL mode, the remote URL itself.
     */
    private String filePath;

    /**
     * Target directory on the instance; staged files are copied here, and it is passed to the
     * custom command processing.
     */
    private String deployPath;

    private EcsInstance instance;

    /**
     * Chooses between the URL download path and the OSS batch path, and is read again in
     * executeDownloadCommand.
     */
    private boolean isURL;

    /**
     * Builds every PowerShell snippet used here: web requests, copies, removals and directory
     * creation.
     */
    private CommandFactory commandFactory;

    /**
     * Called with a success flag, a message and the record point; its return value is ignored
     * throughout.
     */
    private CubFunction<Boolean, String, RDataModel.RecordPoint> statDeployEnd;

    public WindowsEcsUpload(ILog logger, OssService ossService, CommandService commandService, String regionId,
                            String filePath, String deployPath, EcsInstance instance, boolean isURL,
                            CubFunction<Boolean, String, RDataModel.RecordPoint> statDeployEnd) {
        this.logger = logger;
        this.ossService = ossService;
        this.commandService = commandService;
        this.regionId = regionId;
        this.filePath = filePath;
        this.deployPath = deployPath;
        this.instance = instance;
        this.isURL = isURL;
        // Fixed to PowerShell, matching the RUN_POWER_SHELL_SCRIPT type used for every invocation
        // below.
        this.commandFactory = new PowerShellCommandFactory(logger);
        this.statDeployEnd = statDeployEnd;
    }

    /**
     * 针对批量部署，先在每台ECS上创建目录包括递归创建需要的父级目录，再在每台ECS实例上下载artifact
     * <p>
     * ObjectName代表不可压缩包的批量上传包 objectNames代表可压缩包批量上传包
     *
     * @param command      用户输入自定义命令
     * @param objectName   部署物到oss上，上传oss文件拼装在oss的路径
     * @param objectNames  部署物到oss上，oss多文件及解压目录的key集合
     * @param needMakeDirs 需要创建的目录树
     * @param ips          实例IP（未使用）
     */
    public void downloadFromOssAndExecuteCustomCommand(String command,
                                                       String objectName,
                                                       List<String> objectNames,
                                                       Map<String, List<String>> needMakeDirs,
                                                       String ips) {
        // 命令执行结果
        Map<String, List<Invocation.InvocationResult>> mkdirRetMap = null;
        // Stays null when the download step is skipped, which in turn blocks the custom command.
        Map<String, List<Invocation.InvocationResult>> downloadRetMap = null;
        Map<String, List<Invocation.InvocationResult>> deployRetMap = null;

        // Timing covers everything from the encoding query through the custom command.
        long startTimestamp = System.currentTimeMillis();

        // 获取实例默认编码
        String defaultEncoding = getWindowsDefaultEncoding(logger, commandService, commandFactory,
                instance);

        // 1,执行创建上传文件目录的命令 ----------------------------------------------------
        mkdirRetMap = runCreateUploadDirCmd(objectName, objectNames, needMakeDirs, defaultEncoding);

        // 2,执行OSS文件下载命令 -------------------------------------------------------
        if (isURL) {
            // mkdirSuccess here is the field as updated by runCreateUploadDirCmd; a null
            // mkdirRetMap makes either download method return null without sending anything.
            downloadRetMap = downloadArtifactFromUrl(mkdirRetMap, mkdirSuccess, defaultEncoding);
        } else {
            // downloadArtifact dereferences objectNames once mkdirRetMap is non-null and
            // mkdirSuccess holds, so the list must not be null in that case.
            downloadRetMap = downloadArtifact(mkdirRetMap, mkdirSuccess, objectNames, defaultEncoding);
        }

        // 3,删除OSS存储的文件 ----------------------------------------------------------
        if (objectNames != null && !objectNames.isEmpty()) {
            // 批量上传文件，删除OSS文件
            ossService.deleteObject(objectNames);
        }

        // 4,执行用户自定义命令 ----------------------------------------------------------
        if (!StringUtils.isBlank(command)
                && downloadRetMap != null && downloadSuccess) {
            // Runs only when the command is not blank, a download result map exists and no
            // download result has set downloadSuccess to false; any exception is logged and
            // reported as a failed deploy.
            try {
                // 用户原始命令
                command = concatCommand(command);

                // 命令处理，对自定义命令切割
                command = CommandUtil.getInstance().userCustomCommandForWindows(commandFactory, command, deployPath);
                // Logs the script after it has been processed against deployPath, which is the
                // exact text sent to the instance.
                logger.debug(String.format("custom command :{%s}", command));

                // 执行命令，并等待返回结果
                deployRetMap = commandService.runCommand(
                        regionId,
                        instance.getInstanceId(),
                        command,
                        ScriptTypeEnum.RUN_POWER_SHELL_SCRIPT, defaultEncoding);

                // 打印最终执行结果
                handleExecuteUserCmdResult(deployRetMap);
            } catch (Exception e) {
                AliyunClientExceptionUtils.ecsUploadExecuteUserCmd(e, logger);
                statDeployEnd.apply(false, e.getMessage(), RDataModel.RecordPoint.DEPLOY_HOST);
            }
        }
        // Example: a run of 2500 ms gives 2.5, logged as "2.500 s".
        double timeUsed = (System.currentTimeMillis() - startTimestamp) / 1000.0;
        logger.info("File Upload Total time: " + String.format("%.3f", timeUsed) + " s");
    }

    /**
     * 执行创建上传文件目录的命令
     *
     * @param objectName        oss key值
     * @param objectNames       oss key值集合
     * @param needMakeDirs      需要创建的目录树
     * @param defaultEncoding   默认编码
     * @return 命令执行结果
     */
    private Map<String, List<Invocation.InvocationResult>> runCreateUploadDirCmd(String objectName, List<String> objectNames,
                                                                                 Map<String, List<String>> needMakeDirs, String defaultEncoding) {
        // Remains null if no directory command runs, for example when needMakeDirs yields no
        // commands, and the download step then skips.
        Map<String, List<Invocation.InvocationResult>> mkdirRetMap = null;

        // Only records whether a non-empty key list was given.
        boolean ossBathUploadSuccess = objectNames != null && !objectNames.isEmpty();

        // objectName为空且objectNames为空时不需要创建目录
        if (!"".equals(objectName) || ossBathUploadSuccess) {
            // Directories are created when objectName is anything other than the empty string
            // (null included) or the key list is non-empty.
            List<String> commands = createUploadDirCmd(commandFactory, needMakeDirs, deployPath);
            for (String command : commands) {
                try {
                    // The byte length uses the platform default charset.
                    logger.debug(String.format("length:{%sB},create upload directory command :{%s},",
                            command.getBytes().length, command));
                    // 创建目录
                    mkdirRetMap = commandService.runAndDeleteCommand(
                            regionId,
                            instance.getInstanceId(),
                            command,
                            ScriptTypeEnum.RUN_POWER_SHELL_SCRIPT, defaultEncoding);
                    // mkdirRetMap keeps only the last command's result, and the handler sets
                    // mkdirSuccess for each result, so a later Finished result sets it back to
                    // true after an earlier Failed one.
                    handleCreateUploadDirCmdResult(mkdirRetMap);
                } catch (Exception e) {
                    AliyunClientExceptionUtils.ecsUploadCreateUploadDirCmdHandle(e, logger);
                    // An exception does not stop the loop and does not change mkdirSuccess, so the
                    // remaining directory commands still run.
                    statDeployEnd.apply(false, e.getMessage(), RDataModel.RecordPoint.DEPLOY_HOST);
                }
            }
            if (mkdirSuccess) {
                logger.info(InformationPromptResourceBundle
                        .getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_SUCCESS) + "\n");
            } else {
                // A null return makes both download methods skip, so no transfer follows a failed
                // directory step.
                return null;
            }
        }
        return mkdirRetMap;
    }

    /**
     * 执行OSS文件下载命令
     *
     * @param mkdirRetMap     创建目录命令执行结果
     * @param mkdirSuccess    创建目录是否成功
     * @param objectNames     oss key值集合
     * @param defaultEncoding 默认编码
     * @return 命令执行结果
     */
    private Map<String, List<Invocation.InvocationResult>> downloadArtifact(Map<String, List<Invocation.InvocationResult>> mkdirRetMap,
                                                                            boolean mkdirSuccess,
                                                                            List<String> objectNames,
                                                                            String defaultEncoding) {
        // Runs only after successful directory creation and with at least one OSS key.
        if (mkdirRetMap != null && mkdirSuccess && objectNames.size() > 0) {
            Map<String, List<Invocation.InvocationResult>> downloadRetMap = null;
            logger.info(InformationPromptResourceBundle.getStringMessage(
                    InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOADING));
            String remoteUrl = null;
            String fileName = null;
            String command = "";
            for (String ossFilePath : objectNames) {
                // Each key is staged under C:\ActTemp from character index 55 onward, with
                // backslashes turned into forward slashes; a key shorter than 55 characters throws
                // StringIndexOutOfBoundsException.
                fileName = "C:\\ActTemp\\" + ossFilePath.substring(55).replace("\\", "/");
                remoteUrl = String.format(BUCKET_URL, regionId, regionId) + "/" + ossFilePath;
                String newCommand = commandFactory.webRequestCommand().webRequest(remoteUrl, fileName);
                String temp = CommandUtil.getInstance()
                        .appendCommand(ShellType.POWER_SHELL, new String[]{command, newCommand});
                // Web requests are batched: each new one is appended to the pending script, and
                // the base64 length of the combined text decides whether it still fits.
                double base64Length = CommandUtil.getInstance().base64AfterLength(temp);
                // 拼接后编码长度超限时，先执行已拼接的命令
                if (base64Length >= 15360.0) {
                    // When the combined script would reach 15360, the pending script is sent as it
                    // is and the new request starts the next batch; downloadRetMap keeps only the
                    // latest batch's result.
                    downloadRetMap = executeDownloadCommand(command, defaultEncoding);
                    command = newCommand;
                } else {
                    command = temp;
                }
            }

            if (StringUtils.isNotEmpty(command)) {
                // Sends the final, partly filled batch.
                downloadRetMap = executeDownloadCommand(command, defaultEncoding);
            }

            // For example, "D:\a,D:\b.txt" gives two roots, which are looked for on the instance
            // as C:\ActTemp\a and C:\ActTemp\b.txt.
            String[] roots = this.filePath.split("\\,");
            for (int i = 0; i < roots.length; i++) {
                File root = new File(roots[i]);
                String rootName = root.getName();
                String path = "C:\\ActTemp\\" + rootName;
                // The existence and directory checks run on the local machine and decide between a
                // recursive copy and a single-file copy on the instance.
                if (root.exists()) {
                    String copy;
                    String remove;
                    if (root.isDirectory()) {
                        copy = commandFactory.copyCommand().copyRecurse(path, deployPath);
                        remove = commandFactory.deleteCommand().removeDir(path);
                    } else {
                        copy = commandFactory.copyCommand().copyFile(path, deployPath);
                        remove = commandFactory.deleteCommand().removeFile(path);
                    }

                    // Copy and remove are joined into one script so that the staging copy is
                    // deleted after it reaches deployPath; each root is sent as its own
                    // invocation.
                    String finished = CommandUtil.getInstance()
                            .appendCommand(ShellType.POWER_SHELL, new String[]{copy, remove});
                    downloadRetMap = executeDownloadCommand(finished, defaultEncoding);
                    logger.debug(String.format("copy and delete command :{ %s }", finished));
                } else {
                    // A missing local root is only logged; it does not change downloadSuccess or
                    // call statDeployEnd.
                    logger.error(String.format("file path { %s } not exists", rootName));
                }
            }

            // downloadSuccess reflects the last Finished or Failed result seen by
            // executeDownloadCommand, across all batches and copies.
            if (downloadSuccess) {
                logger.info(InformationPromptResourceBundle
                        .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_SUCCESS) + "\n");
            }
            return downloadRetMap;
        }
        return null;
    }

    /**
     * 执行OSS URL下载命令
     *
     * @param mkdirRetMap     创建目录命令执行结果
     * @param mkdirSuccess    创建目录是否成功
     * @param defaultEncoding 默认编码
     * @return 命令执行结果
     */
    private Map<String, List<Invocation.InvocationResult>> downloadArtifactFromUrl(Map<String, List<Invocation.InvocationResult>> mkdirRetMap,
                                                                                   boolean mkdirSuccess, String defaultEncoding) {
        // URL mode depends only on successful directory creation, not on any OSS keys.
        if (mkdirRetMap != null && mkdirSuccess) {
            // 单url部署
            logger.info(InformationPromptResourceBundle.getStringMessage(
                    InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOADING));
            String remoteUrl = null;
            String fileName = null;
            // 获取路径
            remoteUrl = filePath;
            // 尝试获取文件名，失败则设置默认文件名
            fileName = CommonUtils.cutoutFilenameFromUrl(filePath);
            if (StringUtils.isEmpty(fileName)) {
                // Fallback staging name, used when no file name can be cut from the URL.
                fileName = "DEFAULT_FROM_ACL";
                logger.warn("Can't get file name from remote url {" + remoteUrl + "}, set the file name as {"
                        + fileName + "}");
            }

            String target = "C:\\ActTemp\\" + fileName;

            String curlCommand = commandFactory.webRequestCommand().webRequest(remoteUrl, target);

            String path = "C:\\ActTemp\\" + fileName;
            // For example, deployPath "C:/app" and file "x.zip" give "C:/app/x.zip"; only a
            // trailing "/" is recognised, not a backslash.
            String dest = this.deployPath.endsWith("/") ? this.deployPath + fileName : this.deployPath + "/" + fileName;
            String cpCommand = commandFactory.copyCommand().copyFile(path, dest);
            String rmCommand = commandFactory.deleteCommand().removeFile(target);

            // 拼接下载、复制、删除命令
            String command = curlCommand + "; " + cpCommand + "; " + rmCommand;
            // Download, copy and removal go out as one script separated by semicolons and run in
            // that order in a single invocation.
            return executeDownloadCommand(command, defaultEncoding);
        }
        return null;
    }

    /**
     * 在windows中执行下载的命令
     *
     * @param command         windows命令
     * @param defaultEncoding 默认编码
     * @return 命令执行结果
     */
    private Map<String, List<Invocation.InvocationResult>> executeDownloadCommand(String command, String defaultEncoding) {

        Map<String, List<Invocation.InvocationResult>> downloadRetMap = null;

        try {
            // The logged length is the base64-encoded length of the command, not its raw size.
            double base64Length = CommandUtil.getInstance().base64AfterLength(command);
            logger.debug(String.format("command length:{%sB}, command :{%s}", base64Length, command));
            downloadRetMap = commandService.runAndDeleteCommand(
                    regionId,
                    instance.getInstanceId(),
                    command,
                    ScriptTypeEnum.RUN_POWER_SHELL_SCRIPT, defaultEncoding);

            // Only Finished and Failed change any state; results with other statuses are ignored.
            for (List<Invocation.InvocationResult> invocationResults : downloadRetMap.values()) {
                for (Invocation.InvocationResult result : invocationResults) {
                    if ("Finished".equals(result.getInvokeRecordStatus())) {
                        // The output arrives base64-encoded and is decoded as UTF-8 only for the
                        // debug log.
                        String cmdOutput = Base64Helper.decode(result.getOutput(), StandardCharsets.UTF_8.name());
                        logger.debug(String.format("download result :{%s}", cmdOutput));
                        if (this.isURL && StringUtils.isBlank(command)) {
                            statDeployEnd.apply(true, "deploy success", RDataModel.RecordPoint.DEPLOY_HOST);
                        } else {
                            // Setting the flag on every Finished result means a later success
                            // overrides an earlier Failed result.
                            this.downloadSuccess = true;
                        }
                    } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                        // Any Failed result is reported to the callback as a download timeout.
                        this.downloadSuccess = false;
                        String error = InformationPromptResourceBundle.getStringMessage(
                                InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_TIMEOUT);
                        logger.error(error);
                        statDeployEnd.apply(false, "download deployment file timeout",
                                RDataModel.RecordPoint.DEPLOY_HOST);
                    }
                }
            }
        } catch (Exception e) {
            AliyunClientExceptionUtils.ecsUploadDownloadHandle(e, logger);
            // Returns null if the exception happens before the result map is assigned, otherwise
            // the map received.
            statDeployEnd.apply(false, e.getMessage(), RDataModel.RecordPoint.DEPLOY_HOST);
        }

        return downloadRetMap;
    }

    /**
     * 处理执行用户命令的结果
     *
     * @param deployRetMap 命令执行结果
     */
    private void handleExecuteUserCmdResult(Map<String, List<Invocation.InvocationResult>> deployRetMap) {
        // Each result is reported on its own, so an invocation with several results can produce
        // both success and failure callbacks.
        for (List<Invocation.InvocationResult> invocationResults : deployRetMap.values()) {
            for (Invocation.InvocationResult result : invocationResults) {
                if ("Finished".equals(result.getInvokeRecordStatus())) {
                    String cmdOutput = "";
                    try {
                        // The decoded output is trimmed before being logged with the formatted
                        // finish time.
                        cmdOutput = Base64Helper.decode(result.getOutput(), StandardCharsets.UTF_8.name());
                        cmdOutput = cmdOutput.trim();
                    } catch (UnsupportedEncodingException e) {
                        // 因为实参指定的是标准字符集名称，无影响
                    }
                    logger.info(LogUtils.getInstance().formatResultLog(
                            ILogLevelEnum.INFO,
                            cmdOutput,
                            StringUtils.formatDateStr(result.getFinishedTime())));
                    // The deploy success callback comes from here in the custom-command path.
                    statDeployEnd.apply(true, "deploy success", RDataModel.RecordPoint.DEPLOY_HOST);
                } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                    String errOutput = InformationPromptResourceBundle
                            .getStringMessage(InformationPromptResourceProperties.DEPLOY_FINISH_FAILED,
                                    new Object[]{"execute timeout", StringUtils.formatDateStr(result.getFinishedTime())});
                    logger.error(errOutput);
                    // Every Failed result is reported with the fixed reason "execute timeout",
                    // whatever the actual cause.
                    statDeployEnd.apply(false, "execute timeout", RDataModel.RecordPoint.DEPLOY_HOST);
                }
            }
        }
    }

    /**
     * 处理创建上传文件目录命令的结果
     *
     * @param mkdirRetMap 命令执行结果
     */
    private void handleCreateUploadDirCmdResult(Map<String, List<Invocation.InvocationResult>> mkdirRetMap) {
        // Each Finished result sets mkdirSuccess to true and each Failed result clears it, so the
        // flag ends up with the last terminal result seen.
        for (List<Invocation.InvocationResult> invocationResults : mkdirRetMap.values()) {
            for (Invocation.InvocationResult result : invocationResults) {

                if ("Finished".equals(result.getInvokeRecordStatus())) {
                    String output = null;
                    try {
                        output = Base64Helper.decode(result.getOutput(), StandardCharsets.UTF_8.name());
                        logger.debug(String.format("upload dir create result  :{%s}", output));
                        this.mkdirSuccess = true;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                    // Clearing the flag makes runCreateUploadDirCmd return null unless a later
                    // result sets it back to true.
                    this.mkdirSuccess = false;
                    String error = InformationPromptResourceBundle.getStringMessage(
                            InformationPromptResourceProperties.DEPLOY_MKDIR_TIMEOUT);
                    logger.error(error);
                    statDeployEnd.apply(false, error, RDataModel.RecordPoint.DEPLOY_HOST);
                }
            }
        }

    }
}
