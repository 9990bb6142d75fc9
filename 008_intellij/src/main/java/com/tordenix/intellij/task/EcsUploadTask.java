/*
 * Deploys a local artifact, or one reachable by URL, to a single server instance and can then run
 * a shell command there. The constructor checks the temporary storage credentials and the current
 * account, then builds the storage client and the remote-command client. run uploads the files to
 * object storage and creates directories on the instance. It has the instance pull each file with
 * curl, copies the files into deployPath, deletes the stored objects and runs the user command.
 * Windows instances are handed to WindowsEcsUpload. The fields mkdirSuccess and downloadSuccess
 * carry step outcomes between methods, and failures are logged and reported through statDeployEnd
 * rather than thrown out of run.
 */
package com.tordenix.intellij.task;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.ecs.ErrorInfoConvertEnum;
import com.tordenix.commons.ecs.service.CommandService;
import com.tordenix.commons.exception.CloudAssistantException;
import com.tordenix.commons.exception.CommandException;
import com.tordenix.commons.exception.CurlException;
import com.tordenix.commons.exception.DeployException;
import com.tordenix.commons.exception.EcsInstanceException;
import com.tordenix.commons.exception.EcsInstanceOsException;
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
import com.tordenix.intellij.core.RDataModel;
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
 * Holds the settings of one deployment to one instance. run performs the deployment step by step
 * and reports the result with statDeployEnd, and onComplete maps task events to the same call.
 */
public class EcsUploadTask extends AbstractTask {

    /**
     * end point template
     */
    private static final String BUCKET_URL = "cloud-toolkit-%s.oss-%s-internal.aliyuncs.com";

    /**
     * region id
     */
    private String regionId;

    /**
     * file path
     */
    private String filePath;

    /**
     * target path
     */
    private String deployPath;

    /**
     * command to run after the artifact is downloaded
     */
    private String command;

    /**
     * ecs instance
     */
    private EcsInstance instance;

    /**
     * cloud assistant
     */
    private CommandService commandService;

    /**
     * oss service
     */
    private OssService ossService;

    /**
     * Supplies the temporary key, secret and token from which the constructor builds the storage
     * client.
     */
    private StsService stsService;

    /**
     * whether filePath is a url to download from
     */
    private boolean isURL;

    /**
     * Output log titled after the target instance; run and its helpers write progress, commands
     * and errors here.
     */
    private ILog logger;

    /**
     * ecs upload task
     * constructor with project,deploy info
     *
     * @param project
     * @param regionId
     * @param filePath
     * @param deployPath
     * @param instance
     * @param command
     * @param isURL
     */
    public EcsUploadTask(Project project,
                         String regionId,
                         String filePath,
                         String deployPath,
                         EcsInstance instance,
                         String command,
                         boolean isURL) throws DeployException {

        // The log title is built from the instance name, so an instance named web-1 gives "Upload
        // to web-1".
        this.logger = new ILogImpl(project, "Upload to " + instance.getInstanceName());

        this.regionId = regionId;

        this.filePath = filePath;

        this.deployPath = deployPath;

        this.instance = instance;

        // command is stored only when not blank, so a blank argument leaves the field null.
        if (!StringUtils.isBlank(command)) {
            this.command = command;
        }

        this.isURL = isURL;

        this.stsService = new StsService();

        StsService.STS sts = stsService.getSts();

        // A missing STS result and an unsuccessful one both abort construction with
        // DeployException; the second case adds the message returned by the credential service.
        if (sts == null) {
            throw new DeployException(InformationPromptResourceBundle.getStringMessage(
                InformationPromptResourceProperties.DEPLOY_STS_FAILED));
        }

        if (!sts.isSuccess()) {
            throw new DeployException(InformationPromptResourceBundle.getStringMessage(
                InformationPromptResourceProperties.DEPLOY_STS_FAILED_ERROR, sts.getMsg())
            );

        }
        //check account exists
        checkAccount();

        // The storage client uses the temporary STS key, secret and token, while the command
        // client below uses the key and secret of the current account; both are bound to regionId.
        this.ossService = new OssService(regionId, sts.getAk(), sts.getSk(), sts.getToken(),
            "intellij");

        // The account is read again after checkAccount, and the same null and profile-name test
        // guards it, so an account that disappears between the two reads still ends in
        // DeployException.
        AccountModel accountModel = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();

        if (null != accountModel &&
            null != accountModel.getProfileName()
        ) {
            this.commandService = new CommandService(regionId, accountModel.getAk(),
                accountModel.getSecret());

            // Registration through addListenr happens only on the success path, after both clients
            // exist.
            addListenr(this);
        } else {
            throw new DeployException("No account configured");
        }
    }

    /**
     * Step flags that start as true. handleCreateUploadDirCmdResult updates mkdirSuccess, and
     * executeDownloadCommand updates downloadSuccess. run reads them to decide whether to download
     * and whether to run the user command. Being fields, they keep their last values if run is
     * called again on the same object.
     */
    boolean mkdirSuccess = true;
    boolean downloadSuccess = true;

    /**
     * execute task
     */
    @Override
    public void run() {

        //统计部署次数
        statDeployStart("start", "deploy start", RDataModel.RecordPoint.DEPLOY_HOST);

        //upload to oss
        String objectName = "";

        //存储create aux directory命令执行结果
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap = null;
        //存储direct execute download aux命令执行结果
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap = null;
        //存储execute user command命令执行结果
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> deployRetMap = null;

        String ips = com.aliyuncs.utils.StringUtils.isEmpty(instance.getPublicIps()) ? instance.getPrivateIps() :
            (instance.getPrivateIps() + " / " + instance.getPublicIps());

        // Start time for the elapsed-time line at the end; the early returns on the Windows path
        // and on a missing curl skip that line.
        long startTimestamp = System.currentTimeMillis();

        //oss object name list
        List<String> objectNames = null;

        // Both maps are passed empty to ossService.upload. createUploadDirCmd later reads
        // needMakeDirs as key to list of directory names placed under /tmp/<key>.
        Map<String, File> ossBatchFile = new HashMap<>(16);
        Map<String, List<String>> needMakeDirs = new HashMap<>(16);

        String upload = "";

        // In URL mode nothing is uploaded, and the instance later fetches filePath itself.
        if (!isURL) {

            try {
                logger.info(InformationPromptResourceBundle.getStringMessage(
                    InformationPromptResourceProperties.DEPLOY_FILE_UPLOADING));

                logger.debug(InformationPromptResourceBundle.getStringMessage(
                    InformationPromptResourceProperties.DEPLOY_FILE_PATH, filePath));

                // objectNames holds the stored object names that downloadArtifact curls and that
                // run deletes afterwards.
                objectNames = this.ossService.upload(filePath, this.logger, ossBatchFile, needMakeDirs);

                logger.info(InformationPromptResourceBundle.getStringMessage(
                    InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_SUCCESS
                ));

                String deployMsg = InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_TARGET_COMMAND_INFO,
                    ips, command);
                logger.print(deployMsg);

            } catch (DeployException e) {
                // Upload failures are logged and reported but not rethrown. run continues with
                // objectNames null and objectName empty, so on the Linux path
                // runCreateUploadDirCmd returns null and the download and user-command steps do
                // nothing.
                logger.error(InformationPromptResourceBundle.getStringMessage(
                    InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_FAILED) + ExceptionUtils.getExceptionStack(e));

                statDeployEnd(false, e.getMessage(), RDataModel.RecordPoint.DEPLOY_HOST);
            } catch (IOException e) {
                logger.error(InformationPromptResourceBundle.getStringMessage(
                    InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_FAILED) + "\n" + ExceptionUtils.getExceptionStack(e));
                statDeployEnd(false, e.getMessage(), RDataModel.RecordPoint.DEPLOY_HOST);
            } catch (Exception e) {
                // When the stack trace contains the request-time-skew text from the storage
                // service, a fixed localized hint about the local clock replaces the exception
                // message in the log. The recorded failure still uses e.getMessage().
                logger.error(InformationPromptResourceBundle.getStringMessage(
                    InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_FAILED) + "\n" + (ExceptionUtils.getExceptionStack(e).contains("The difference between the request time and the current time is too large.") ? "本机时间与标准时间偏差过大，请校正本机时区及时间设置" : e.getMessage()));
                statDeployEnd(false, e.getMessage(), RDataModel.RecordPoint.DEPLOY_HOST);
            }

        } else {
            // Any non-empty marker lets runCreateUploadDirCmd go ahead even though objectNames
            // stays null.
            objectName = "is url";
        }
        logger.debug(String.format("current ecs os is {%s}", this.instance.getOSType()));
        // Only an OS type of exactly "windows" (case-sensitive) is sent to windowsEcsUpload, and
        // run ends here for it.
        if ("windows".equals(instance.getOSType())) {
            windowsEcsUpload(command, objectName, objectNames, needMakeDirs, ips);
            return;
        }
        // A blank OS type is resolved by probing the instance through the command service. If the
        // probe throws, the error is logged and the Linux path below is used.
        if (StringUtils.isBlank(instance.getOSType())) {
            logger.warn("ecs upload task cloud assistant get ecs os is null");
            try {
                EcsUtils.OsType ecsOsType = EcsUtils.checkInstanceOS(commandService, regionId,
                    instance.getInstanceId(), logger);
                if (ecsOsType == EcsUtils.OsType.WINDOWS) {
                    windowsEcsUpload(command, objectName, objectNames, needMakeDirs, ips);
                    logger.debug(String.format("current ecs instance os is {%s}",
                        "Windows"));
                    return;
                }
                logger.debug(String.format("current ecs instance os is {%s}", "Linux"));
            } catch (EcsInstanceOsException e) {
                logger.error("cloud assistant error,please try again");
                logger.error(e);

            }
        }

        //create aux dir
        mkdirRetMap = runCreateUploadDirCmd(objectName, objectNames, needMakeDirs);
        //execute direct download command
        try {
            // The current value of the mkdirSuccess field is passed as an argument, so each
            // download method sees the flag as it stood after the mkdir step.
            if (isURL) {
                downloadRetMap = downloadArtifactFromUrl(mkdirRetMap, mkdirSuccess);
            } else {
                downloadRetMap = downloadArtifact(mkdirRetMap, mkdirSuccess, objectNames);
            }

        } catch (CurlException e) {
            // The only throw of CurlException is in executeDownloadCommand, after it has already
            // logged and reported the missing curl. run just stops: stored objects are not deleted
            // and no elapsed time is logged.
            return;
        }

        //delete uploaded oss objects
        if (objectNames != null &&
            !objectNames.isEmpty()
        ) {
            // Objects are removed after the download step whatever its result, and before the user
            // command runs.
            this.ossService.deleteObject(objectNames);
        }

        //execute user command
        if (!StringUtils.isBlank(command) && downloadRetMap != null && downloadSuccess) {
            // The user command runs only when a download map came back and downloadSuccess is
            // still true. It goes through runCommand, whereas the mkdir and download steps use
            // runAndDeleteCommand.
            try {
                deployRetMap = this.commandService.runCommand(regionId, this.instance.getInstanceId(), this.command,
                    StandardCharsets.UTF_8.name());
                // handleExecuteUserCmdResult records the final outcome from the command's
                // invocation results.
                handleExecuteUserCmdResult(deployRetMap, ips, command);
            } catch (CommandException e) {
                // Each exception kind gets its own prompt; command errors include the stack and
                // the current time.
                String errOutput = InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FINISH_FAILED,
                    ExceptionUtils.getExceptionStack(e), StringUtils.formatDate(new Date()));
                logger.error(errOutput);
                statDeployEnd(false, e.getMessage(), RDataModel.RecordPoint.DEPLOY_HOST);
            } catch (EcsInstanceException e) {
                logger.error(InformationPromptResourceBundle.getStringMessage(
                    InformationPromptResourceProperties.DEPLOY_ECS_UNAVAILABLE));
                statDeployEnd(false, e.getMessage(), RDataModel.RecordPoint.DEPLOY_HOST);
            } catch (CloudAssistantException e) {
                logger.error(InformationPromptResourceBundle.getStringMessage(
                    InformationPromptResourceProperties.DEPLOY_ASSISTANT_NOT_INSTALL));
                statDeployEnd(false, e.getMessage(), RDataModel.RecordPoint.DEPLOY_HOST);
            } catch (UnsupportedEncodingException e) {
                logger.error(e);
                statDeployEnd(false, e.getMessage(), RDataModel.RecordPoint.DEPLOY_HOST);
            } catch (ClientException e) {
                logger.error(e);
                statDeployEnd(false, e.getMessage(), RDataModel.RecordPoint.DEPLOY_HOST);
            }
        }

        // end
        double timeUsed = (System.currentTimeMillis() - startTimestamp) / 1000.0;
        // Elapsed seconds with three decimals, for example 12345 ms gives "12.345".
        logger.info(InformationPromptResourceBundle.getStringMessage(
            InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_TIME, String.format("%.3f", timeUsed)
        ));

    }

    /**
     * @param command
     * @param objectName
     * @param objectNames
     * @param needMakeDirs
     * @param ips
     */
    private void windowsEcsUpload(String command, String objectName, List<String> objectNames,
                                  Map<String, List<String>> needMakeDirs, String ips) {

        // The lambda forwards the outcome reported by WindowsEcsUpload to this task's
        // statDeployEnd, so Windows deployments are recorded the same way. The logger, clients and
        // settings are passed on as they are.
        WindowsEcsUpload windowsEcsUpload = new WindowsEcsUpload(logger, ossService, commandService, regionId,
            filePath, deployPath, instance, isURL, (success, msg, deployType) -> statDeployEnd(success, msg,
            deployType));
        windowsEcsUpload.downloadFromOssAndExecuteCustomCommand(command, objectName, objectNames, needMakeDirs, ips);
    }

    /**
     * execute create aux directory command
     *
     * @param objectName
     * @param objectNames
     * @param dirs
     * @return
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> runCreateUploadDirCmd(
        String objectName,
        List<String> objectNames,
        Map<String, List<String>> dirs) {

        // Returns null without running anything when the upload produced neither a marker name nor
        // any object names, as after a failed upload. Otherwise it runs each mkdir line from
        // createUploadDirCmd in order. It returns the result map of the last command that produced
        // one, and only while mkdirSuccess is true.
        boolean ossBathUploadSuccess = objectNames != null && !objectNames.isEmpty();
        if ("".equals(objectName) && !ossBathUploadSuccess) {
            return null;
        }

        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap = null;
        List<String> commands = createUploadDirCmd(dirs);

        // An exception on one command is logged and reported but does not stop the loop, so later
        // mkdir batches still run.
        for (String command : commands) {
            try {
                logger.debug(InformationPromptResourceBundle.getStringMessage(
                    InformationPromptResourceProperties.DEPLOY_CMD_CREATE_DIR, command));
                mkdirRetMap = this.commandService.runAndDeleteCommand(regionId, this.instance.getInstanceId(), command,
                    StandardCharsets.UTF_8.name());
                handleCreateUploadDirCmdResult(mkdirRetMap);
            } catch (EcsInstanceException e) {
                logger.error(InformationPromptResourceBundle.getStringMessage(
                    InformationPromptResourceProperties.DEPLOY_ECS_UNAVAILABLE) + "\n" + ExceptionUtils.getExceptionStack(e));
                statDeployEnd(false, e.getMessage(), RDataModel.RecordPoint.DEPLOY_HOST);
            } catch (CommandException e) {
                logger.error(InformationPromptResourceBundle.getStringMessage(
                    InformationPromptResourceProperties.DEPLOY_MKDIR_FAILED) + "\n" + ExceptionUtils.getExceptionStack(e));
                statDeployEnd(false, e.getMessage(), RDataModel.RecordPoint.DEPLOY_HOST);
            } catch (CloudAssistantException e) {
                logger.error(InformationPromptResourceBundle.getStringMessage(
                    InformationPromptResourceProperties.DEPLOY_ASSISTANT_NOT_INSTALL));
                statDeployEnd(false,
                    InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_ASSISTANT_NOT_INSTALL),
                    RDataModel.RecordPoint.DEPLOY_HOST
                );
            } catch (UnsupportedEncodingException e) {
                logger.error(e);
                statDeployEnd(false, e.getMessage(), RDataModel.RecordPoint.DEPLOY_HOST);
            } catch (ClientException e) {
                logger.error(e);
                statDeployEnd(false, e.getMessage(), RDataModel.RecordPoint.DEPLOY_HOST);
            }
        }

        // mkdirSuccess reflects handleCreateUploadDirCmdResult; the exception branches above do
        // not change it.
        if (mkdirSuccess) {
            logger.info(InformationPromptResourceBundle.getStringMessage(
                InformationPromptResourceProperties.DEPLOY_MKDIR_SUCCESS) + "\n");
            return mkdirRetMap;
        }

        return null;
    }

    /**
     * execute direct download command
     *
     * @param mkdirRetMap
     * @param mkdirSuccess
     * @param objectNames
     * @return
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadArtifact(
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap,
        boolean mkdirSuccess,
        List<String> objectNames) throws CurlException {

        // Nothing happens when the mkdir step gave no map, the flag is false, or there are no
        // objects. Otherwise the objects are curled in batches, and then each top-level path of
        // filePath is copied from /tmp into deployPath. The map returned is that of the last copy
        // command.
        if (mkdirRetMap == null ||
            !mkdirSuccess ||
            objectNames.size() <= 0
        ) {
            return null;
        }

        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap = null;

        logger.info(InformationPromptResourceBundle.getStringMessage(
            InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOADING));

        String remoteUrl = null;
        String fileName = null;

        // curl writes each object to /tmp/<name>. The copy template starts with a backslash so the
        // shell skips any alias named cp, and && removes the /tmp copy only after the copy
        // succeeds.
        String curlFormat = "curl %s -o /tmp/%s";
        String mvFormat = "\\cp -rf /tmp/%s %s && rm -rf /tmp/%s";
        StringBuilder command = new StringBuilder();

        Iterator<String> it = objectNames.iterator();
        while (it.hasNext()) {

            String objectName = it.next();

            // The first 55 characters of the object name are dropped and backslashes become
            // slashes. The rest is the path written under /tmp, so it has to fall inside the
            // directories created by createUploadDirCmd.
            fileName = objectName.substring(
                55,
                objectName.length()).replace("\\", "/");

            // The host comes from BUCKET_URL with regionId filling both placeholders, followed by
            // the object name as the path.
            remoteUrl = String.format("%s/%s", String.format(BUCKET_URL, regionId, regionId), objectName);

            // Commands are joined with ";" so one failing curl does not stop the rest of the
            // batch.
            command.append(String.format(curlFormat, remoteUrl, fileName) + ";");

            //batch curl commands, keeping each one under 10K
            if (command.toString().getBytes().length < 10240 &&
                it.hasNext()) {
                // Example: if the buffer holds 9,800 bytes after one object and 10,300 after the
                // next, both are sent together as one 10,300-byte batch. The last object is always
                // sent, whatever the size.
                continue;
            }

            //execute command
            downloadRetMap = executeDownloadCommand(command.toString());
            // Empties the buffer so the next batch starts fresh.
            command.delete(0, command.length());
        }

        /**
         * set download command.Format execute command, copy file from /tmp folder to target folder
         */
        String[] roots = filePath.split("\\,");

        // filePath may hold several comma-separated paths, and only the last name part of each is
        // used. For example "/home/u/app.jar,/home/u/conf" copies /tmp/app.jar and /tmp/conf into
        // deployPath.
        for (int i = 0; i < roots.length; i++) {
            String root = new File(roots[i]).getName();
            downloadRetMap = executeDownloadCommand(String.format(mvFormat, root, deployPath, root));
        }

        // downloadSuccess holds the last status set by executeDownloadCommand over all the batch
        // and copy commands.
        if (downloadSuccess) {
            logger.info(InformationPromptResourceBundle.getStringMessage(
                InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_SUCCESS) + "\n");
        }
        return downloadRetMap;
    }

    /**
     * 不上传文件，直接基于url拉取
     *
     * @param mkdirRetMap
     * @param mkdirSuccess
     * @return
     * @throws CurlException
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadArtifactFromUrl(
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap,
        boolean mkdirSuccess
    ) throws CurlException {

        // In URL mode only the mkdir result is checked, since there are no stored objects to list.
        if (mkdirRetMap == null ||
            !mkdirSuccess
        ) {
            return null;
        }

        logger.info(InformationPromptResourceBundle.getStringMessage(
            InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOADING));

        String remoteUrl = null;
        String fileName = null;
        remoteUrl = this.filePath;
        // If no file name can be cut from the URL, a fixed name is used, and the warning names
        // both the URL and that fallback.
        fileName = CommonUtils.cutoutFilenameFromUrl(this.filePath);
        if (org.apache.commons.lang3.StringUtils.isEmpty(fileName)) {
            fileName = "DEFAULT_FROM_ACL";
            logger.warn(InformationPromptResourceBundle.getStringMessage(
                InformationPromptResourceProperties.DEPLOY_URL_FILE_FAILED, remoteUrl, fileName)
            );
        }

        String curlCommand = "curl " + remoteUrl + " -o " + "/tmp/" + fileName;
        // The target is deployPath plus the file name, adding a slash only when deployPath lacks
        // one, so "/opt/app" and "/opt/app/" both give "/opt/app/app.jar".
        String cpCommand = "cp -rf /tmp/" + fileName + " " + (this.deployPath.endsWith("/") ? this.deployPath + fileName
            : (this.deployPath + "/" + fileName));
        String rmCommand = "rm -rf /tmp/" + fileName;
        String command = org.apache.commons.lang3.StringUtils.join(
            ImmutableList.of(
                curlCommand,
                cpCommand,
                rmCommand
            ), ";");

        // execute command
        return executeDownloadCommand(command);
    }

    /**
     * Throws DeployException with the account-not-configured prompt when there is no current
     * account or it has no profile name. The constructor calls it before building the storage
     * client.
     */
    public void checkAccount() throws DeployException {
        AccountModel account = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
        if (null == account || null == account.getProfileName()) {
            throw new DeployException(
                InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.PROMPT_ACCOUNT_NOT_CONFIGURE));
        }
    }

    /**
     * 执行下载命令
     *
     * @param command
     * @return
     * @throws CurlException
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> executeDownloadCommand(
        String command) throws CurlException {

        // Runs one shell command on the instance through runAndDeleteCommand and walks every
        // invocation result. Finished and Failed results drive downloadSuccess and the deploy
        // record, and a missing curl turns into CurlException. On a caught exception the map is
        // returned as it stands, which is null when the call itself threw.
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap = null;
        try {
            logger.debug(InformationPromptResourceBundle.getStringMessage(
                InformationPromptResourceProperties.DEPLOY_CMD_DOWNLOAD, command));
            downloadRetMap = this.commandService.runAndDeleteCommand(regionId, this.instance.getInstanceId(), command,
                StandardCharsets.UTF_8.name());
            for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults :
                downloadRetMap.values()) {
                for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults) {

                    if ("Finished".equals(result.getInvokeRecordStatus())) {
                        // In URL mode without a user command the download is the last step, so
                        // success is recorded here; otherwise only downloadSuccess is set and run
                        // decides what comes next.
                        if (isURL && StringUtils.isBlank(this.command)) {
                            statDeployEnd(true, "deploy success", RDataModel.RecordPoint.DEPLOY_HOST);
                        } else {
                            downloadSuccess = true;
                        }
                        // The result output arrives Base64-encoded and is decoded as UTF-8 before
                        // being checked for a missing curl.
                        String out = Base64Helper.decode(result.getOutput(), StandardCharsets.UTF_8.name());
                        String temp = ErrorInfoConvertUtils.commandNotFound(out);
                        // When the converted text equals the curl-not-found display value, the
                        // failure is logged with the finish time and recorded, and the exception
                        // ends both this method and run.
                        if (ErrorInfoConvertEnum.CURL_COMMAND_NOT_FOUND.getDisplay().equals(temp)) {
                            logger.error(LogUtils.getInstance().formatResultLog(ILogLevelEnum.ERROR, temp
                                , StringUtils.formatDateStr(result.getFinishedTime())
                            ));
                            statDeployEnd(false, temp, RDataModel.RecordPoint.DEPLOY_HOST);
                            throw new CurlException(temp);
                        }
                    } else if ("Failed".equals(result.getInvokeRecordStatus())) {

                        // A later Finished result sets the flag back to true, so the flag reflects
                        // the last Finished or Failed result read.
                        downloadSuccess = false;
                        logger.error(InformationPromptResourceBundle.getStringMessage(
                            InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_TIMEOUT));
                        statDeployEnd(false, InformationPromptResourceBundle.getStringMessage(
                            InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_TIMEOUT),
                            RDataModel.RecordPoint.DEPLOY_HOST
                        );

                    }
                }
            }
        } catch (CommandException e) {
            // Command errors are logged with the stack and recorded as a failed deployment.
            logger.error(InformationPromptResourceBundle.getStringMessage(
                InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED) + "\n" + ExceptionUtils.getExceptionStack(e));
            statDeployEnd(false, e.getMessage(), RDataModel.RecordPoint.DEPLOY_HOST);

        } catch (EcsInstanceException e) {
        } catch (CloudAssistantException e) {
            logger.error(InformationPromptResourceBundle.getStringMessage(
                InformationPromptResourceProperties.DEPLOY_ASSISTANT_NOT_INSTALL));
            statDeployEnd(false, e.getMessage(), RDataModel.RecordPoint.DEPLOY_HOST);
        } catch (UnsupportedEncodingException e) {
        } catch (ClientException e) {
            statDeployEnd(false, e.getMessage(), RDataModel.RecordPoint.DEPLOY_HOST);

        }

        return downloadRetMap;
    }

    /**
     * @param event
     */
    @Override
    public void onComplete(TaskEvent event) {
        // SUCCESS and FAILED events are recorded with the event message; any other status is
        // ignored.
        switch (event.getStatus()) {
            case SUCCESS:
                statDeployEnd(true, event.getMsg(), RDataModel.RecordPoint.DEPLOY_HOST);
                break;
            case FAILED:
                statDeployEnd(false, event.getMsg(), RDataModel.RecordPoint.DEPLOY_HOST);
                break;
            default:
                break;
        }
    }

    /**
     * handle user cmd execute result
     *
     * @param deployRetMap
     */
    private void handleExecuteUserCmdResult(
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> deployRetMap,
        String ips,
        String command) {
        // Each Finished result has its output decoded, trimmed and passed through
        // convertErrorInfo. Unchanged text counts as success and is logged as info, while changed
        // text is logged as the mapped error and counts as failure. Failed results are recorded as
        // a timeout, and other statuses are skipped. statDeployEnd is called once per Finished or
        // Failed result.
        for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults :
            deployRetMap.values()) {
            for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults) {
                if ("Finished".equals(result.getInvokeRecordStatus())) {
                    String cmdOutput = "";
                    try {
                        cmdOutput = Base64Helper.decode(result.getOutput(), "UTF-8");
                        cmdOutput = cmdOutput.trim();
                        String temp = ErrorInfoConvertUtils.convertErrorInfo(cmdOutput, null);
                        // Example: if the output is "started" and convertErrorInfo returns
                        // "started" as it is, the deploy is recorded as successful.
                        if (temp.equals(cmdOutput)) {
                            logger.info(LogUtils.getInstance().formatResultLog(ILogLevelEnum.INFO, cmdOutput
                                , StringUtils.formatDateStr(result.getFinishedTime())
                            ));
                            statDeployEnd(true, "deploy success", RDataModel.RecordPoint.DEPLOY_HOST);
                        } else {
                            logger.error(LogUtils.getInstance().formatResultLog(ILogLevelEnum.ERROR, temp
                                , StringUtils.formatDateStr(result.getFinishedTime())
                            ));
                            statDeployEnd(false, "custom command error", RDataModel.RecordPoint.DEPLOY_HOST);
                        }

                    } catch (UnsupportedEncodingException e) {

                    }
                } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                    String errOutput = InformationPromptResourceBundle.getStringMessage(
                        InformationPromptResourceProperties.DEPLOY_FINISH_FAILED,
                        "execute timeout",
                        StringUtils.formatDateStr(result.getFinishedTime())
                    );
                    logger.error(errOutput);
                    statDeployEnd(false, "execute timeout", RDataModel.RecordPoint.DEPLOY_HOST);
                }
            }
        }
    }

    /**
     * handle create upload directory execute result
     *
     * @param mkdirRetMap
     */
    private void handleCreateUploadDirCmdResult(
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap) {
        // Finished sets mkdirSuccess to true, and Failed sets it to false and records a timeout.
        // The value left behind is that of the last Finished or Failed result across all calls.
        for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults :
            mkdirRetMap.values()) {
            for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults) {
                if ("Finished".equals(result.getInvokeRecordStatus())) {
                    mkdirSuccess = true;
                } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                    mkdirSuccess = false;
                    logger.error(InformationPromptResourceBundle.getStringMessage(
                        InformationPromptResourceProperties.DEPLOY_MKDIR_TIMEOUT));
                    statDeployEnd(false, InformationPromptResourceBundle.getStringMessage(
                        InformationPromptResourceProperties.DEPLOY_MKDIR_TIMEOUT),
                        RDataModel.RecordPoint.DEPLOY_HOST);
                }
            }
        }
    }

    /**
     * create mkdir command
     *
     * @return
     */
    private List<String> createUploadDirCmd(Map<String, List<String>> dirs) {

        // With no directory entries, the only line is "mkdir -p deployPath". For each key with
        // names, the names are packed into a brace list under /tmp/<key> and split into lines kept
        // under 10K, and only a key's first line also creates deployPath. A key with no names
        // appends /tmp/<key> to the running command and adds that line.
        List<String> commands = new ArrayList<>();
        StringBuilder sb = null;
        String command = String.format("mkdir -p %s", this.deployPath);

        if (dirs.size() > 0) {
            for (Map.Entry<String, List<String>> entry : dirs.entrySet()) {
                int createCmdTimes = 0; //本条目已生成的mkdir命令数，首条同时创建deployPath
                if (entry.getValue().size() > 0) {
                    Iterator<String> iterator = entry.getValue().iterator();
                    // Example: key "k", names ["a","b"] and deployPath "/opt/app" give "mkdir -p
                    // /opt/app /tmp/k/{a,b,}", with each name followed by a comma.
                    String needMkdirsRoot = "/tmp/" + entry.getKey() + "/{";
                    sb = new StringBuilder(needMkdirsRoot);
                    while (iterator.hasNext()) {
                        sb.append(iterator.next() + ",");
                        //batch mkdir commands, keeping each one under 10K
                        if (sb.toString().getBytes().length < 10240 &&
                            iterator.hasNext()) {
                            continue;
                        }
                        // Closes the brace list once the buffer reaches 10240 bytes or the key's
                        // names run out.
                        sb.append("}");
                        if (createCmdTimes == 0) {
                            commands.add(command + " " + sb.toString());
                        } else {
                            commands.add("mkdir -p " + sb.toString());
                        }
                        createCmdTimes++;
                        sb.delete(0, sb.length());
                        sb.append(needMkdirsRoot); //每次都需要创建包含文件夹名称的完整目录
                    }
                } else {
                    // command is reassigned, so each later key with no names adds a line that
                    // still contains deployPath and every earlier such /tmp path. A later key with
                    // names also starts its first line from this extended command.
                    command = command + " /tmp/" + entry.getKey();
                    commands.add(command);
                }
            }
        } else {
            // Even with no directories, deployPath is still created, so the copy step has a
            // target.
            commands.add(command);
        }

        return commands;
    }
}
