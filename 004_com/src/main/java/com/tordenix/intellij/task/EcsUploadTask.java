/*
 * Deploys a local artifact or a file at a URL to one cloud instance. Local files are first
 * uploaded to object storage with temporary STS credentials. Remote shell commands then create the
 * target directories, fetch each object with curl into /tmp, copy it into the deploy path and
 * finally run the user's optional command. The constructor fetches credentials and builds the
 * storage and command services, so credential or account problems surface as DeployException
 * before run starts. run drives the steps in order and hands instances that EcsUtils.isContinue
 * rejects to WindowsEcsUpload. The result handlers share the mkdirSuccess and downloadSuccess
 * flags, which gate the next step; failures are logged and, in most catch blocks, recorded through
 * statDeployEnd.
 */
package com.tordenix.intellij.task;

import com.tordenix.commons.command.error.CommandHandlerClient;
import com.tordenix.commons.command.error.ErrorInfoEnum;
import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.ecs.service.CommandService;
import com.tordenix.commons.exception.CloudAssistantException;
import com.tordenix.commons.exception.CommandException;
import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.exception.CurlException;
import com.tordenix.commons.exception.DeployException;
import com.tordenix.commons.exception.EcsInstanceException;
import com.tordenix.commons.log.ILog;
import com.tordenix.commons.log.ILogLevelEnum;
import com.tordenix.commons.oss.service.OssService;
import com.tordenix.commons.resource.InformationPromptResourceBundle;
import com.tordenix.commons.resource.InformationPromptResourceProperties;
import com.tordenix.commons.util.CommonUtils;
import com.tordenix.commons.util.EcsUtils;
import com.tordenix.commons.util.ErrorInfoConvertUtils;
import com.tordenix.commons.util.LogUtils;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.core.RDataModel.RecordPoint;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.service.ecs.StsService;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.ecs.model.v20140526.DescribeInvocationResultsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.utils.Base64Helper;
import com.google.common.collect.ImmutableList;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Also acts as its own completion handler: onComplete turns SUCCESS and FAILED task events into
 * statDeployEnd calls.
 */
public class EcsUploadTask extends AbstractTask {

    /**
     * Internal bucket host; both placeholders take regionId, so region r1 gives
     * cloud-toolkit-r1.oss-r1-internal.aliyuncs.com. It has no scheme, so curl on the instance
     * falls back to its default, plain HTTP.
     */
    private static final String BUCKET_URL = "cloud-toolkit-%s.oss-%s-internal.aliyuncs.com";

    private String regionId;
    /**
     * Comma-separated local roots for an upload, or a remote URL when isURL is set.
     */
    private String filePath;
    /**
     * Target directory on the instance; mkdir -p creates it before any download.
     */
    private String deployPath;
    /**
     * Stays null when the constructor gets a blank command, which skips the final user-command
     * step.
     */
    private String command;
    private EcsInstance instance;
    private OssService ossService;
    private CommandService commandService;
    private StsService stsService;
    private boolean isURL;
    private ILog logger;
    /**
     * Both flags start true and are rewritten by the result handlers. run passes mkdirSuccess to
     * gate the download, and downloadSuccess gates the user command.
     */
    private boolean mkdirSuccess = true;
    private boolean downloadSuccess = true;

    /**
     * Throws DeployException when the STS fetch returns null or reports failure, or when no
     * current account with a profile name exists; the STS check comes first, so credentials are
     * fetched even when no account is configured.
     */
    public EcsUploadTask(Project project,
        String regionId,
        String filePath,
        String deployPath,
        EcsInstance instance,
        String command,
        boolean isURL
    ) throws DeployException {
        logger = new ILogImpl(project, "Upload to " + instance.getInstanceName());
        this.regionId = regionId;
        this.filePath = filePath;
        this.deployPath = deployPath;
        this.instance = instance;
        if (!StringUtils.isBlank(command)) {
            this.command = command;
        }
        this.isURL = isURL;

        // The temporary STS keys are used only for the object storage client, while remote
        // commands run with the current account's own key and secret.
        stsService = new StsService();
        StsService.STS sts = stsService.getSts();
        if (sts == null) {
            throw new DeployException(
                InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_STS_FAILED));
        }
        if (!sts.isSuccess()) {
            throw new DeployException(InformationPromptResourceBundle
                .getStringMessage(InformationPromptResourceProperties.DEPLOY_STS_FAILED_ERROR, sts.getMsg()));
        }

        // Fails with the account-not-configured prompt. The same condition is tested again below
        // before the command service is built, where it would raise a plain message instead.
        checkAccount();

        this.ossService = new OssService(regionId, sts.getAk(), sts.getSk(), sts.getToken(), "intellij");
        AccountModel accountModel = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
        if (null != accountModel && null != accountModel.getProfileName()) {
            this.commandService = new CommandService(regionId, accountModel.getAk(), accountModel.getSecret());
            // Registers this task through addListener only after both services exist.
            addListener(this);
        } else {
            throw new DeployException("No account configured");
        }
    }

    /**
     * Returns early at the Windows handoff, on a missing cloud assistant, on a curl failure, or
     * when EcsUtils.isDash is true; otherwise it ends by logging the elapsed seconds. A failed
     * upload is logged but does not stop the method: objectNames stays null and objectName empty,
     * so the directory step returns null, both download methods return null and the user command
     * is skipped.
     */
    @Override
    public void run() throws ConnectTimeoutException {
        statDeployStart("start", "deploy start", RecordPoint.DEPLOY_HOST);
        String objectName = "";
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap;
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap;
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> deployRetMap;
        String ips = com.aliyuncs.utils.StringUtils.isEmpty(instance.getPublicIps()) ? instance.getPrivateIps() :
            instance.getPrivateIps() + " / " + instance.getPublicIps();

        long startTimestamp = System.currentTimeMillis();
        List<String> objectNames = null;
        // Both maps are filled by ossService.upload. needMakeDirs maps a key to the subdirectories
        // that must exist under /tmp/<key> before the download; see createUploadDirCmd.
        Map<String, File> ossBatchFile = new HashMap<>(16);
        Map<String, List<String>> needMakeDirs = new HashMap<>(16);

        String upload = "";
        if (!isURL) {
            try {
                logger.info(
                    InformationPromptResourceBundle
                        .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_UPLOADING));
                logger.debug(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_PATH, filePath));
                // The returned object names become download URLs and are deleted from storage
                // after the download step.
                objectNames = ossService.upload(filePath, logger, ossBatchFile, needMakeDirs);
                logger.info(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_SUCCESS));

                String deployMsg = InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_TARGET_COMMAND_INFO, ips,
                        command);
                logger.print(deployMsg);
                logger.print(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_OSS_TIP, "    ") + "\n\n");
            } catch (DeployException e) {
                logger.error(
                    InformationPromptResourceBundle
                        .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_FAILED)
                        + ExceptionUtils.getExceptionStack(e));
                statDeployEnd(false, e.getMessage(), RecordPoint.DEPLOY_HOST);
            } catch (IOException e) {
                logger.error(
                    InformationPromptResourceBundle
                        .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_FAILED) + "\n"
                        + ExceptionUtils.getExceptionStack(e));
                statDeployEnd(false, e.getMessage(), RecordPoint.DEPLOY_HOST);
			} catch (Exception e) {
				logger.error(
				    InformationPromptResourceBundle
				        .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_FAILED) + "\n"
				        + (ExceptionUtils.getExceptionStack(e).contains("The difference between the request time and the current time is too large.")
                                ? "本机时间与标准时间偏差过大，请校正本机时区及时间设置" : e.getMessage()));
				statDeployEnd(false, e.getMessage(), RecordPoint.DEPLOY_HOST);
			}
        } else {
            // Serves only as a non-empty marker, so runCreateUploadDirCmd creates directories even
            // though nothing was uploaded.
            objectName = "is url";
        }

        //windows
        try {
            // When isContinue returns false, WindowsEcsUpload does the download and the command
            // itself, with statDeployEnd as its callback, and run returns after it.
            if (!EcsUtils.isContinue(instance, logger, commandService, regionId)) {
                windowsEcsUpload(command, objectName, objectNames, needMakeDirs, ips);
                return;
            }
        } catch (CloudAssistantException e) {
            logger.error(InformationPromptResourceBundle
                .getStringMessage(InformationPromptResourceProperties.DEPLOY_ASSISTANT_NOT_INSTALL));
            statDeployEnd(false, e.getMessage(), RecordPoint.DEPLOY_HOST);
            return;
        }

        // Sets mkdirSuccess as a side effect, and the next step reads that flag right away, so
        // this call must come before the download.
        mkdirRetMap = runCreateUploadDirCmd(objectName, objectNames, needMakeDirs);

        try {
            if (isURL) {
                downloadRetMap = downloadArtifactFromUrl(mkdirRetMap, mkdirSuccess);
            } else {
                downloadRetMap = downloadArtifact(mkdirRetMap, mkdirSuccess, objectNames);
            }
        } catch (CurlException e) {
            // The CurlException was already logged and recorded inside executeDownloadCommand.
            // Returning here skips deleting the uploaded objects, running the user command and
            // logging the time.
            return;
        }

        // Uploaded objects are removed once the download step returns normally, whether or not the
        // download succeeded.
        if (objectNames != null && !objectNames.isEmpty()) {
            ossService.deleteObject(objectNames);
        }

        // downloadRetMap holds the map of the last command the download method ran, which for an
        // upload is the final copy. A null there, e.g. after a caught exception, skips the user
        // command.
        if (!StringUtils.isBlank(command) && downloadRetMap != null && downloadSuccess) {
            try {

                // When isDash returns true the user command is not run and the method returns
                // without the timing log.
                if (EcsUtils.isDash(commandService, regionId, instance.getInstanceId(), logger)) {
                    return;
                }

                deployRetMap = commandService
                    .runCommand(regionId, instance.getInstanceId(), command, StandardCharsets.UTF_8.name());
                handleExecuteUserCmdResult(deployRetMap, ips, command);
            } catch (CommandException e) {
                String errOutput = InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_FINISH_FAILED,
                        ExceptionUtils.getExceptionStack(e), StringUtils.formatDate(new Date()));
                logger.error(errOutput);
                statDeployEnd(false, e.getMessage(), RecordPoint.DEPLOY_HOST);
            } catch (EcsInstanceException e) {
                logger.error(
                    InformationPromptResourceBundle
                        .getStringMessage(InformationPromptResourceProperties.DEPLOY_ECS_UNAVAILABLE));
                statDeployEnd(false, e.getMessage(), RecordPoint.DEPLOY_HOST);
            } catch (CloudAssistantException e) {
                logger.error(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_ASSISTANT_NOT_INSTALL));
                statDeployEnd(false, e.getMessage(), RecordPoint.DEPLOY_HOST);
            } catch (UnsupportedEncodingException | ClientException e) {
                logger.error(e);
                statDeployEnd(false, e.getMessage(), RecordPoint.DEPLOY_HOST);
            } catch (ConnectTimeoutException e) {
                statDeployEnd(false, e.getMessage(), RecordPoint.DEPLOY_HOST);
                throw new ConnectTimeoutException();
            }
        }
        // Wall time in seconds, printed with three decimals; e.g. 2345 ms gives 2.345.
        double timeUsed = (System.currentTimeMillis() - startTimestamp) / 1000.0;
        logger.info(InformationPromptResourceBundle
            .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_TIME,
                String.format("%.3f", timeUsed)));
    }

    private void windowsEcsUpload(String command, String objectName, List<String> objectNames,
        Map<String, List<String>> needMakeDirs, String ips) {
        WindowsEcsUpload windowsEcsUpload = new WindowsEcsUpload(
            logger, ossService, commandService, regionId,
            filePath, deployPath, instance, isURL,
            this::statDeployEnd);
        windowsEcsUpload.downloadFromOssAndExecuteCustomCommand(command, objectName, objectNames, needMakeDirs, ips);
    }

    /**
     * Runs each mkdir command from createUploadDirCmd. It returns the result map of the last one,
     * or null when there is nothing to deploy or mkdirSuccess ended false.
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> runCreateUploadDirCmd(
        String objectName, List<String> objectNames, Map<String,
        List<String>> dirs) throws ConnectTimeoutException {
        boolean ossBathUploadSuccess = objectNames != null && !objectNames.isEmpty();
        // Runs for a URL deploy (objectName non-empty) or a non-empty upload. A failed upload
        // leaves objectNames null and objectName empty, so no directories are created.
        if (!"".equals(objectName) || ossBathUploadSuccess) {
            Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap = null;
            List<String> commands = createUploadDirCmd(dirs);
            // Exceptions are caught per command, so later commands still run. Caught errors are
            // logged and recorded but leave mkdirSuccess unchanged; only result statuses change
            // it.
            for (String command : commands) {
                try {
                    logger.debug(InformationPromptResourceBundle
                        .getStringMessage(InformationPromptResourceProperties.DEPLOY_CMD_CREATE_DIR, command));
                    mkdirRetMap = commandService
                        .runAndDeleteCommand(regionId, instance.getInstanceId(), command, StandardCharsets.UTF_8.name());
                    // Rewrites mkdirSuccess from each result, so after the loop the flag reflects
                    // the last result seen.
                    handleCreateUploadDirCmdResult(mkdirRetMap);
                } catch (EcsInstanceException e) {
                    logger.error(InformationPromptResourceBundle
                        .getStringMessage(InformationPromptResourceProperties.DEPLOY_ECS_UNAVAILABLE)
                        + "\n" + ExceptionUtils.getExceptionStack(e));
                    statDeployEnd(false, e.getMessage(), RecordPoint.DEPLOY_HOST);
                } catch (CommandException e) {
                    logger.error(
                        InformationPromptResourceBundle
                            .getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_FAILED) + "\n"
                            + ExceptionUtils.getExceptionStack(e));
                    statDeployEnd(false, e.getMessage(), RecordPoint.DEPLOY_HOST);
                } catch (CloudAssistantException e) {
                    logger.error(InformationPromptResourceBundle
                        .getStringMessage(InformationPromptResourceProperties.DEPLOY_ASSISTANT_NOT_INSTALL));
                    statDeployEnd(false,
                        InformationPromptResourceBundle
                            .getStringMessage(InformationPromptResourceProperties.DEPLOY_ASSISTANT_NOT_INSTALL),
                        RecordPoint.DEPLOY_HOST);
                } catch (UnsupportedEncodingException | ClientException e) {
                    logger.error(e);
                    statDeployEnd(false, e.getMessage(), RecordPoint.DEPLOY_HOST);
                } catch (ConnectTimeoutException e) {
                    statDeployEnd(false, e.getMessage(), RecordPoint.DEPLOY_HOST);
                    throw new ConnectTimeoutException();
                }
            }
            // mkdirRetMap is still null here if every command threw, and the download methods
            // treat null as not ready.
            if (mkdirSuccess) {
                logger.info(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_SUCCESS) + "\n");
                return mkdirRetMap;
            }
        }
        return null;
    }

    /**
     * Downloads every uploaded object into /tmp with curl, in batches of about 10 KB of command
     * text, then copies each comma-separated root from /tmp into deployPath. Returns the map of
     * the last command run, which is a copy command, or null when the directories are not ready or
     * nothing was uploaded.
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadArtifact(
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap,
        boolean mkdirSuccess, List<String> objectNames) throws CurlException, ConnectTimeoutException {
        if (mkdirRetMap != null && mkdirSuccess && objectNames.size() > 0) {
            Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap = null;
            logger.info(InformationPromptResourceBundle
                .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOADING));
            String curlFormat = "curl %s -o /tmp/%s";
            // The Java string puts a backslash before cp, so the shell bypasses any cp alias. The
            // command copies /tmp/<root> recursively into deployPath and deletes the /tmp copy
            // only if the copy succeeded (&&).
            String mvFormat = "\\cp -rf /tmp/%s %s && rm -rf /tmp/%s";
            StringBuilder command = new StringBuilder();
            Iterator<String> it = objectNames.iterator();
            while (it.hasNext()) {
                String objectName = it.next();
                // Keeps the object name from index 55 on and turns backslashes into slashes to
                // form the path under /tmp, so every object name must be at least 55 characters
                // long.
                String fileName = objectName.substring(55).replace("\\", "/");
                // The full object name is appended to the host, e.g.
                // cloud-toolkit-r1.oss-r1-internal.aliyuncs.com/<objectName>.
                String remoteUrl = String.format("%s/%s",
                    String.format(BUCKET_URL, regionId, regionId),
                    objectName);
                command.append(String.format(curlFormat, remoteUrl, fileName)).append(";");
                // The size is checked in default-charset bytes after appending, so a batch may
                // pass 10240 by one entry. It is sent once it reaches the limit or at the last
                // object; e.g. three short names produce one command of three curl calls, each
                // ending in ';'.
                if (command.toString().getBytes().length >= 10240 || !it.hasNext()) {
                    downloadRetMap = executeDownloadCommand(command.toString());
                    command.delete(0, command.length());
                }
            }
            // Copies each local root by its base name; e.g. filePath "/a/app.jar,/a/conf" yields
            // copy commands for app.jar and conf, after CommonUtils.checkParentheses.
            String[] roots = filePath.split(",");
            for (String s : roots) {
                String root = CommonUtils.checkParentheses(new File(s).getName());
                downloadRetMap = executeDownloadCommand(String.format(mvFormat, root, deployPath, root));
            }
            // Only executeDownloadCommand sets downloadSuccess. A Failed result from any batch or
            // copy sets it false, and a later Finished result sets it back to true.
            if (downloadSuccess) {
                logger.info(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_SUCCESS) + "\n");
            }
            return downloadRetMap;
        } else {
            return null;
        }
    }

    /**
     * Builds one command that curls filePath into /tmp, copies the file into deployPath and
     * removes the temporary file. Returns null when directory creation did not succeed.
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadArtifactFromUrl(
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap,
        boolean mkdirSuccess) throws CurlException, ConnectTimeoutException {
        if (mkdirRetMap == null || !mkdirSuccess) {
            return null;
        }
        logger.info(InformationPromptResourceBundle
            .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOADING));
        String remoteUrl = filePath;
        String fileName = CommonUtils.cutoutFilenameFromUrl(filePath);
        // When no file name can be cut from the URL, the download goes to /tmp/DEFAULT_FROM_ACL
        // and a warning names both the URL and the fallback.
        if (org.apache.commons.lang3.StringUtils.isEmpty(fileName)) {
            fileName = "DEFAULT_FROM_ACL";
            logger.warn(InformationPromptResourceBundle
                .getStringMessage(InformationPromptResourceProperties.DEPLOY_URL_FILE_FAILED, remoteUrl, fileName));
        }
        String curlCommand = "curl " + remoteUrl + " -o /tmp/" + fileName;
        // Adds a slash only when deployPath lacks one, so /opt/app and /opt/app/ with a.jar both
        // give /opt/app/a.jar.
        String cpCommand = "cp -rf /tmp/" + fileName + " " + (deployPath.endsWith("/")
            ? deployPath + fileName : deployPath + "/" + fileName);
        String rmCommand = "rm -rf /tmp/" + fileName;
        // The parts are joined with ';', so each one runs regardless of the previous one's exit
        // status. The result is a single line: "curl URL -o /tmp/a.jar;cp -rf /tmp/a.jar
        // /opt/app/a.jar;rm -rf /tmp/a.jar".
        String command = org.apache.commons.lang3.StringUtils.join(
            ImmutableList.of(curlCommand, cpCommand, rmCommand), ";");

        return executeDownloadCommand(command);
    }

    /**
     * Requires a current account with a profile name; otherwise it throws DeployException with the
     * account-not-configured prompt.
     */
    private void checkAccount() throws DeployException {
        AccountModel account = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
        if (null != account && null != account.getProfileName()) {
            return;
        }
        throw new DeployException(InformationPromptResourceBundle
            .getStringMessage(InformationPromptResourceProperties.PROMPT_ACCOUNT_NOT_CONFIGURE));
    }

    /**
     * Runs one shell command through runAndDeleteCommand and inspects every invocation result,
     * updating downloadSuccess. A Finished result whose output maps to curl-not-found, or whose
     * exit code is non-zero, is logged, recorded as failed and thrown as CurlException, which ends
     * run. Other errors are caught, and the method returns whatever map it obtained, which is null
     * when runAndDeleteCommand itself threw.
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> executeDownloadCommand(
        String command) throws CurlException, ConnectTimeoutException {
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap = null;
        try {
            logger.debug(InformationPromptResourceBundle
                .getStringMessage(InformationPromptResourceProperties.DEPLOY_CMD_DOWNLOAD, command));
            downloadRetMap = commandService
                .runAndDeleteCommand(regionId, instance.getInstanceId(), command, StandardCharsets.UTF_8.name());
            for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults : downloadRetMap
                .values()) {
                for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults) {
                    if ("Finished".equals(result.getInvokeRecordStatus())) {
                        // a URL deploy without a user command ends here
                        if (isURL && StringUtils.isBlank(this.command)) {
                            statDeployEnd(true, "deploy success", RecordPoint.DEPLOY_HOST);
                        } else {
                            downloadSuccess = true;
                        }
                        // Output arrives base64-encoded and is decoded as UTF-8. commandNotFound
                        // then maps it to a display text, which is compared with
                        // CURL_COMMAND_NOT_FOUND.
                        String out = Base64Helper.decode(result.getOutput(), StandardCharsets.UTF_8.name());
                        String temp = ErrorInfoConvertUtils.commandNotFound(out);
                        // A non-zero exit code fails the download even when the invocation status
                        // is Finished.
                        if (ErrorInfoEnum.CURL_COMMAND_NOT_FOUND.getDisplay().equals(temp)
                            || result.getExitCode() != 0) {
                            logger.error(LogUtils.getInstance()
                                .formatResultLog(ILogLevelEnum.ERROR, temp,
                                    StringUtils.formatDateStr(result.getFinishedTime())));
                            statDeployEnd(false, temp, RecordPoint.DEPLOY_HOST);
                            throw new CurlException(temp);
                        }
                    } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                        logger.debug("invoke id: " + result.getInvokeId());
                        // Sets the flag false and records the failure without throwing, so
                        // downloadArtifact goes on with later batches and copies.
                        downloadSuccess = false;
                        logger.error(InformationPromptResourceBundle
                            .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED));
                        statDeployEnd(false,
                            InformationPromptResourceBundle
                                .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED),
                            RecordPoint.DEPLOY_HOST);
                    }
                }
            }
        } catch (CommandException e) {
            logger.error(InformationPromptResourceBundle
                .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED) + "\n"
                + ExceptionUtils.getExceptionStack(e));
            statDeployEnd(false, e.getMessage(), RecordPoint.DEPLOY_HOST);
        } catch (EcsInstanceException | UnsupportedEncodingException e) {
            logger.error(e);
        } catch (CloudAssistantException e) {
            logger.error(InformationPromptResourceBundle
                .getStringMessage(InformationPromptResourceProperties.DEPLOY_ASSISTANT_NOT_INSTALL));
            statDeployEnd(false, e.getMessage(), RecordPoint.DEPLOY_HOST);
        } catch (ClientException e) {
            statDeployEnd(false, e.getMessage(), RecordPoint.DEPLOY_HOST);
        } catch (ConnectTimeoutException e) {
            statDeployEnd(false, e.getMessage(), RecordPoint.DEPLOY_HOST);
            throw new ConnectTimeoutException();
        }
        return downloadRetMap;
    }

    /**
     * Maps the event status to statDeployEnd: SUCCESS records success, FAILED records failure, and
     * any other status records nothing.
     */
    @Override
    public void onComplete(TaskEvent event) {
        switch (event.getStatus()) {
            case SUCCESS:
                statDeployEnd(true, event.getMsg(), RecordPoint.DEPLOY_HOST);
                break;
            case FAILED:
                statDeployEnd(false, event.getMsg(), RecordPoint.DEPLOY_HOST);
            default:
                break;
        }
    }

    /**
     * For each Finished result, the base64 output is decoded, trimmed and passed with its finish
     * time to CommandHandlerClient, then success is recorded. A Failed result is logged and
     * recorded as an execute timeout, and other statuses are ignored.
     */
    private void handleExecuteUserCmdResult(
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> deployRetMap, String ips,
        String command) {
        for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults : deployRetMap
            .values()) {
            for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults) {
                if ("Finished".equals(result.getInvokeRecordStatus())) {
                    String cmdOutput = "";
                    try {
                        cmdOutput = Base64Helper.decode(result.getOutput(), "UTF-8");
                        cmdOutput = cmdOutput.trim();
                        CommandHandlerClient
                            .userCustomCommandResultHandler(cmdOutput, logger, result.getFinishedTime());
                        statDeployEnd(true, "deploy success", RecordPoint.DEPLOY_HOST);
                    } catch (UnsupportedEncodingException e) {
                        logger.error(e);
                    }
                } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                    logger.debug("invoke id: " + result.getInvokeId());
                    String errOutput = InformationPromptResourceBundle
                        .getStringMessage(InformationPromptResourceProperties.DEPLOY_FINISH_FAILED, "execute timeout",
                            StringUtils.formatDateStr(result.getFinishedTime()));
                    logger.error(errOutput);
                    statDeployEnd(false, "execute timeout", RecordPoint.DEPLOY_HOST);
                }
            }
        }
    }

    /**
     * Finished with exit code 0 sets mkdirSuccess true. Any other exit code sets it false and logs
     * the output. A Failed status sets it false, and only that case also calls statDeployEnd.
     */
    private void handleCreateUploadDirCmdResult(
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap) {
        for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults : mkdirRetMap
            .values()) {
            for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults) {
                if ("Finished".equals(result.getInvokeRecordStatus())) {
                    if (result.getExitCode() == 0) {
                        mkdirSuccess = true;
                    } else {
                        mkdirSuccess = false;
                        logger.error(LogUtils.getInstance()
                            .formatResultLog(ILogLevelEnum.ERROR, StringUtils.printOutput(result),
                                StringUtils.formatDateStr(result.getFinishedTime())));
                    }
                } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                    logger.debug("invoke id: " + result.getInvokeId());
                    mkdirSuccess = false;
                    logger.error(InformationPromptResourceBundle
                        .getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_FAILED));
                    statDeployEnd(false,
                        InformationPromptResourceBundle
                            .getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_FAILED),
                        RecordPoint.DEPLOY_HOST);
                }
            }
        }
    }

    /**
     * Builds the mkdir commands for the deploy path and the temporary upload directories,
     * splitting long directory lists into several commands.
     */
    private List<String> createUploadDirCmd(Map<String, List<String>> dirs) {
        List<String> commands = new ArrayList<>();
        StringBuilder sb = null;
        // The first batch of each key carries this base, so deployPath is created together with
        // the /tmp directories.
        String command = String.format("mkdir -p %s", deployPath);
        if (dirs.size() > 0) {
            for (Map.Entry<String, List<String>> entry : dirs.entrySet()) {
                int createCmdTimes = 0;
                if (entry.getValue().size() > 0) {
                    Iterator<String> iterator = entry.getValue().iterator();
                    // Relies on the shell's brace expansion: with deployPath /opt/app and key k
                    // holding a and b, the command is "mkdir -p /opt/app /tmp/k/{a,b,}", which
                    // expands to /tmp/k/a, /tmp/k/b and /tmp/k/.
                    String needMkdirsRoot = "/tmp/" + entry.getKey() + "/{";
                    sb = new StringBuilder(needMkdirsRoot);
                    while (iterator.hasNext()) {
                        sb.append(iterator.next()).append(",");
                        // The byte length is checked after each append. At 10240 or more, or at
                        // the last entry, the brace is closed, a command is emitted and sb
                        // restarts with the same prefix. createCmdTimes counts batches per key, so
                        // later batches of a key use plain mkdir -p.
                        if (sb.toString().getBytes().length >= 10240 || !iterator.hasNext()) {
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
                    }
                } else {
                    // A key with no subdirectories appends /tmp/<key> to the base command itself.
                    // Every later use of command, in this branch or as a first batch, therefore
                    // includes the earlier keys' paths.
                    command += " /tmp/" + entry.getKey();
                    commands.add(command);
                }
            }
        } else {
            // With no keys, as in a URL deploy, only mkdir -p deployPath runs.
            commands.add(command);
        }
        return commands;
    }

}
