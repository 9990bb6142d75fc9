/*
 * Deploys an artifact to a Windows ECS instance by sending PowerShell scripts through the cloud
 * command service. The flow runs in order: create the target directories, then download the
 * artifact into C:\ActTemp, copy it into the deploy path and delete the temporary copy, then run
 * an optional user command. The artifact comes either from presigned OSS object URLs or, in URL
 * mode, straight from a remote URL. The mkdirSuccess and downloadSuccess fields carry each stage's
 * outcome forward and decide whether the next stage runs. Failures and the final success are
 * reported through the statDeployEnd callback as DEPLOY_HOST events tagged with the trace id.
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
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.task.function.CubFunction;
import com.tordenix.intellij.util.AliyunClientExceptionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.ecs.model.v20140526.DescribeInvocationResultsResponse;
import com.aliyuncs.utils.Base64Helper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class WindowsEcsUpload extends AbstractWindowsEcs {
    private final static String BUCKET_URL = "cloud-toolkit-%s.oss-%s-internal.aliyuncs.com";
    /**
     * Formatted with the region id to give the bucket used for presigning. For example, region
     * "cn-hangzhou" gives "cloud-toolkit-cn-hangzhou".
     */
    private final static String BUCKET_NAME = "cloud-toolkit-%s";
    private ILog logger;
    /**
     * Both flags start true and are rewritten by the result handlers: a Finished result sets true
     * and a Failed result sets false. After a batch is handled, each flag holds the outcome of the
     * last result that was processed.
     */
    private boolean mkdirSuccess = true;
    private boolean downloadSuccess = true;

    private OssService ossService;
    private CommandService commandService;
    private String regionId;
    private String filePath;
    private String deployPath;
    private EcsInstance instance;
    /**
     * When true, filePath is a remote URL fetched directly on the instance; otherwise filePath
     * lists local roots whose files were uploaded as OSS objects.
     */
    private boolean isURL;
    private CommandFactory commandFactory;
    /**
     * Called with a success flag, a message and an event, once for each reported failure or
     * success; one deployment can trigger it several times.
     */
    private CubFunction<Boolean, String, REvent> statDeployEnd;

    public WindowsEcsUpload(ILog logger, OssService ossService, CommandService commandService
            , String regionId, String filePath
            , String deployPath, EcsInstance instance, boolean isURL, CubFunction<Boolean, String, REvent> statDeployEnd) {
        this.logger = logger;
        this.ossService = ossService;
        this.commandService = commandService;
        this.regionId = regionId;
        this.filePath = filePath;
        this.deployPath = deployPath;
        this.instance = instance;
        this.isURL = isURL;
        // Every script string below is built by this factory and sent as RUN_POWER_SHELL_SCRIPT.
        this.commandFactory = new PowerShellCommandFactory(logger);
        this.statDeployEnd = statDeployEnd;
    }

    /**
     * Callers must have already uploaded the objects in objectNames to OSS. If command is blank,
     * the flow stops after download and cleanup.
     */
    public void downloadFromOssAndExecuteCustomCommand(String command, String objectName
            , List<String> objectNames, Map<String, List<String>> needMakeDirs, String ips, String traceId) {
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap = null;
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap = null;
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> deployRetMap = null;
        long startTimestamp = System.currentTimeMillis();
        // Queried once from the instance and passed to every runCommand call that follows.
        String defaultEncoding = getWindowsDefaultEncoding(logger, commandService, commandFactory, instance);
        // A null result here means there was nothing to deploy or directory creation did not
        // succeed; both download paths then return null as well.
        mkdirRetMap = runCreateUploadDirCmd(objectName, objectNames, needMakeDirs, defaultEncoding, traceId);
        if (isURL) {
            downloadRetMap = downloadArtifactFromUrl(mkdirRetMap, mkdirSuccess, defaultEncoding, traceId);
        } else {
            downloadRetMap = downloadArtifact(mkdirRetMap, mkdirSuccess, objectNames, defaultEncoding, traceId);
        }
        // The uploaded objects are deleted once the download step has run, whether or not the
        // download succeeded.
        if (objectNames != null && !objectNames.isEmpty()) {
            ossService.deleteObject(objectNames);
        }
        if (!StringUtils.isBlank(command)) {
            // The user command runs only if download returned a map and no Failed download result
            // was recorded.
            if (downloadRetMap != null && downloadSuccess) {
                try {
                    command = concatCommand(command);
                    // The command is first concatenated by the parent class, then wrapped by
                    // CommandUtil with the deploy path.
                    command = CommandUtil.getInstance().userCustomCommandForWindows(commandFactory, command, deployPath);
                    logger.debug(String.format("custom command :{%s}", command));
                    deployRetMap = commandService.runCommand(regionId, instance.getInstanceId()
                            , command, ScriptTypeEnum.RUN_POWER_SHELL_SCRIPT, defaultEncoding);
                    handleExecuteUserCmdResult(deployRetMap, traceId);
                } catch (Exception e) {
                    AliyunClientExceptionUtils.ecsUploadExecuteUserCmd(e, logger);
                    statDeployEnd.apply(false, e.getMessage(), new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
                }
            }
        }
        // Elapsed milliseconds become seconds: 2345 ms is printed as "2.345".
        double timeUsed = (System.currentTimeMillis() - startTimestamp) / 1000.0;
        logger.info("File Upload Total time: " + String.format("%.3f",timeUsed) + " s");
    }

    /**
     * Runs each directory-creation script produced for dirs and deployPath in turn. mkdirRetMap
     * keeps only the last invocation's results. An exception from one script is reported and the
     * loop continues with the next.
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> runCreateUploadDirCmd(String objectName, List<String> objectNames, Map<String, List<String>> dirs, String defaultEncoding, String traceId) {
        boolean ossBathUploadSuccess = objectNames != null && !objectNames.isEmpty();
        // Directory creation is skipped when objectName is the empty string and there are no
        // object names. A null objectName does not equal "", so it counts as present.
        if (!"".equals(objectName) || ossBathUploadSuccess) {
            Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap = null;
            List<String> commands = createUploadDirCmd(commandFactory, dirs, deployPath);
            for (String command : commands) {
                try {
                    // The logged length is the byte count in the platform default charset.
                    logger.debug(String.format("length:{%sB},create upload directory command :{%s},", command.getBytes().length, command));
                    mkdirRetMap = commandService.runAndDeleteCommand(
                            regionId, instance.getInstanceId(), command
                            , ScriptTypeEnum.RUN_POWER_SHELL_SCRIPT, defaultEncoding);
                    handleCreateUploadDirCmdResult(mkdirRetMap, traceId);
                } catch (Exception e) {
                    AliyunClientExceptionUtils.ecsUploadCreateUploadDirCmdHandle(e, logger);
                    statDeployEnd.apply(false, e.getMessage(), new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
                }
            }
            // If every script threw, mkdirRetMap is still null while mkdirSuccess may still be
            // true, so this returns null.
            if (mkdirSuccess) {
                logger.info(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_SUCCESS) + "\n");
                return mkdirRetMap;
            }
        }
        return null;
    }

    /**
     * Builds one web-request line per object and batches the lines into as few scripts as the
     * encoded size limit allows. It then copies each local root from C:\ActTemp into deployPath
     * and removes the temporary copy.
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadArtifact(Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap, boolean mkdirSuccess, List<String> objectNames, String defaultEncoding, String traceId) {
        if (mkdirRetMap != null && mkdirSuccess && objectNames.size() > 0) {
            Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap = null;
            logger.info(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOADING));
            String remoteUrl = null;
            String fileName = null;
            String command = "";
            for (String ossFilePath : objectNames) {
                // The local target keeps the object key after its first 55 characters, with
                // backslashes turned into forward slashes, placed under C:\ActTemp.
                fileName = "C:\\ActTemp\\" + ossFilePath.substring(55).replace("\\", "/");
                remoteUrl = ossService.generatePresignedUrl(String.format(BUCKET_NAME, regionId), ossFilePath, -1);
                String newCommand = commandFactory.webRequestCommand().webRequest(remoteUrl, fileName);
                String temp = CommandUtil.getInstance().appendCommand(ShellType.POWER_SHELL, new String[]{command, newCommand});
                // The limit is checked on the base64-encoded length of the whole combined script,
                // not on its raw length.
                double base64Length = CommandUtil.getInstance().base64AfterLength(temp);
                // run the collected batch before the encoded script grows past the size limit
                if (base64Length >= 15360.0) {
                    // If the batch so far encodes to 14000 and adding the next line pushes it to
                    // 15500, the batch runs without that line. The new line then starts the next
                    // batch.
                    downloadRetMap = executeDownloadCommand(command, defaultEncoding, traceId);
                    command = newCommand;
                } else {
                    command = temp;
                }
            }
            // Sends the last batch, which the loop leaves unsent.
            if (StringUtils.isNotEmpty(command)) {
                downloadRetMap = executeDownloadCommand(command, defaultEncoding, traceId);
            }
            // filePath is comma-separated, and only each root's last name component is used to
            // find it under C:\ActTemp.
            String[] roots = filePath.split("\\,");
            for (int i = 0; i < roots.length; i++) {
                File root = new File(roots[i]);
                String rootName = root.getName();
                String path = "C:\\ActTemp\\" + rootName;
                // exists and isDirectory are checked on the local machine and decide whether the
                // copy is recursive or a single file.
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
                    String finished = CommandUtil.getInstance().appendCommand(ShellType.POWER_SHELL, new String[]{copy, remove});
                    // Each root gets its own invocation and overwrites downloadRetMap, so the
                    // caller gets the results of the last script run.
                    downloadRetMap = executeDownloadCommand(finished, defaultEncoding, traceId);
                    logger.debug(String.format("copy and delete command :{ %s }", finished));
                } else {
                    logger.error(String.format("file path { %s } not exists", rootName));
                }
            }
            // downloadSuccess reflects the last result handled across every batch and copy script.
            if (downloadSuccess) {
                logger.info(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_SUCCESS) + "\n");
            }
            return downloadRetMap;
        }
        return null;
    }

    /**
     * Builds a single script that downloads the remote file, copies it into deployPath and deletes
     * the temporary file.
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadArtifactFromUrl(Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap, boolean mkdirSuccess, String defaultEncoding, String traceId) {
        if (mkdirRetMap == null || !mkdirSuccess) {
            return null;
        }
        logger.info(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOADING));
        String remoteUrl = null;
        String fileName = null;
          remoteUrl = filePath;
          // Takes the file name from the URL; if none can be extracted, the fixed name
          // DEFAULT_FROM_ACL is used for both the temporary file and the deployed file.
          fileName = CommonUtils.cutoutFilenameFromUrl(filePath);
          if(StringUtils.isEmpty(fileName)) {
              fileName = "DEFAULT_FROM_ACL";
              logger.warn("Can't get file name from remote url {"+remoteUrl+"}, set the file name as {"+fileName+"}");
          }
          String target = "C:\\ActTemp\\" + fileName;
          String curlCommand = commandFactory.webRequestCommand().webRequest(remoteUrl, target);
          String path = "C:\\ActTemp\\" + fileName;
          // Both "D:/app" and "D:/app/" with file "a.jar" give "D:/app/a.jar".
          String dest = deployPath.endsWith("/") ? deployPath + fileName : deployPath + "/" + fileName;
          String cpCommand = commandFactory.copyCommand().copyFile(path, dest);
          String  rmCommand = commandFactory.deleteCommand().removeFile(target);
          // Joining the parts with "; " makes PowerShell run all three in one invocation, in
          // order.
          String command = curlCommand + "; " + cpCommand + "; "+rmCommand;
          return executeDownloadCommand(command, defaultEncoding, traceId);
    }

    /**
     * Runs the script, which the service then deletes, and examines each invocation result.
     * Finished sets downloadSuccess to true, except in URL mode with a blank command, where
     * success is reported instead. Failed sets it to false and reports a failure. Other statuses
     * change nothing. If the service call throws, the failure is reported and null is returned.
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> executeDownloadCommand(String command, String defaultEncoding, String traceId) {
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap = null;
        try {
            double base64Length = CommandUtil.getInstance().base64AfterLength(command);
            logger.debug(String.format("command :{%s}", base64Length, command));
            downloadRetMap = commandService.runAndDeleteCommand(
                    regionId, instance.getInstanceId(), command
                    , ScriptTypeEnum.RUN_POWER_SHELL_SCRIPT, defaultEncoding);
            for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults : downloadRetMap.values()) {
                for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults) {
                    if ("Finished".equals(result.getInvokeRecordStatus())) {
                        // Invocation output arrives base64-encoded and is decoded as UTF-8 only
                        // for the debug log.
                        String cmdOutput = Base64Helper.decode(result.getOutput(), StandardCharsets.UTF_8.name());
                        logger.debug(String.format("download result :{%s}", cmdOutput));
                        if(isURL && StringUtils.isBlank(command)){
                            statDeployEnd.apply(true, "deploy success", new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
                        }else{
                            downloadSuccess = true;
                        }
                    } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                        logger.debug("invoke id: " + result.getInvokeId());
                        downloadSuccess = false;
                        logger.error(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED));
                        // A Failed download is always reported with a timeout message, whatever
                        // the actual cause.
                        statDeployEnd.apply(false, "download deployment file timeout", new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
                    }
                }
            }
        } catch (Exception e) {
            AliyunClientExceptionUtils.ecsUploadDownloadHandle(e, logger);
            statDeployEnd.apply(false, e.getMessage(), new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
        }
        return downloadRetMap;
    }

    /**
     * Reports one event per result: success for Finished and failure for Failed. Results with any
     * other status are skipped.
     */
    private void handleExecuteUserCmdResult(Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> deployRetMap, String traceId) {
        for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults : deployRetMap.values()) {
            for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults) {
                if ("Finished".equals(result.getInvokeRecordStatus())) {
                    String cmdOutput = "";
                    try {
                        // If decoding fails, the exception is swallowed and an empty output is
                        // logged, but success is still reported.
                        cmdOutput = Base64Helper.decode(result.getOutput(), StandardCharsets.UTF_8.name());
                        cmdOutput = cmdOutput.trim();
                    } catch (UnsupportedEncodingException e) {
                    }
                    // The output is logged together with the result's finish time, formatted for
                    // the result log.
                    logger.info(LogUtils.getInstance().formatResultLog(ILogLevelEnum.INFO, cmdOutput, StringUtils.formatDateStr(result.getFinishedTime())));
                    statDeployEnd.apply(true, "deploy success", new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
                } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                    logger.debug("invoke id: " + result.getInvokeId());
                    String errOutput = InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FINISH_FAILED
                            , new Object[]{"execute timeout", StringUtils.formatDateStr(result.getFinishedTime())});
                    logger.error(errOutput);
                    statDeployEnd.apply(false, "execute timeout", new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
                }
            }
        }
    }

    /**
     * Sets mkdirSuccess from each result, so a Finished result after a Failed one restores true. A
     * decoding error leaves the flag at whatever value it already had.
     */
    private void handleCreateUploadDirCmdResult(Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap, String traceId) {
        for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults : mkdirRetMap.values()) {
            for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults) {
                if ("Finished".equals(result.getInvokeRecordStatus())) {
                    try {
                        String output = Base64Helper.decode(result.getOutput(), StandardCharsets.UTF_8.name());
                        logger.debug(String.format("upload dir create result  :{%s}", output));
                        mkdirSuccess = true;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                    logger.debug("invoke id: " + result.getInvokeId());
                    mkdirSuccess = false;
                    String error = InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_FAILED);
                    logger.error(error);
                    // The same localized error text is logged and passed to the callback as the
                    // failure message.
                    statDeployEnd.apply(false, error, new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
                }
            }
        }
    }


}
