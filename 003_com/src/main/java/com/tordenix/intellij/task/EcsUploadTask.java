/*
 * Deploys local files, or a file fetched from a URL, to a cloud instance and can then run a user
 * command there. The constructor gets temporary STS keys for the storage service and the current
 * account's keys for the command service. run() uploads the files to object storage and creates
 * the directories on the instance with mkdir. It then has the instance fetch the files with curl
 * and copy them into place, deletes the uploaded objects, and runs the user command. The
 * mkdirSuccess and downloadSuccess fields carry step outcomes from the result handlers back to
 * run(), and each outcome is reported through statDeployEnd under one trace id.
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
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.service.ecs.StsService;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.ecs.model.v20140526.DescribeInvocationResultsResponse.Invocation.InvocationResult;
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

public class EcsUploadTask extends AbstractTask {

	private static final String BUCKET_URL = "cloud-toolkit-%s.oss-%s-internal.aliyuncs.com";
	/**
	 * Formatted with regionId in downloadArtifact to name the bucket that presigned URLs are made
	 * for; region "eu-west" gives "cloud-toolkit-eu-west".
	 */
	private static final String BUCKET_NAME = "cloud-toolkit-%s";
	private String regionId;
	private String filePath;
	private String deployPath;
	/**
	 * Stays null unless the constructor receives a non-blank command; run() skips the user-command
	 * step when it is blank.
	 */
	private String command;
	private EcsInstance instance;
	private OssService ossService;
	private CommandService commandService;
	private StsService stsService;
	/**
	 * When true, filePath is a remote URL that the instance downloads itself, and nothing is
	 * uploaded to storage.
	 */
	private boolean isURL;
	private ILog logger;
	/**
	 * Starts true, and handleCreateUploadDirCmdResult overwrites it for every mkdir result it
	 * reads, so the last result read decides the value that run() passes on.
	 */
	private boolean mkdirSuccess = true;
	/**
	 * Set by executeDownloadCommand for each invocation result: true on "Finished", false on
	 * "Failed"; run() needs it true before it runs the user command.
	 */
	private boolean downloadSuccess = true;
	
    /**
     * STS keys are fetched first; a null STS result or an unsuccessful one throws DeployException
     * before any service is built. Because of this order, a construction failure leaves no
     * half-built services behind.
     */
    public EcsUploadTask(Project project, String regionId, String filePath, String deployPath, EcsInstance instance,
			String command, boolean isURL) throws DeployException {
    	logger = new ILogImpl(project, "Upload to "+instance.getInstanceName());
		this.regionId = regionId;
		this.filePath = filePath;
		this.deployPath = deployPath;
		this.instance = instance;
		// A blank command leaves the field null rather than storing the blank string.
		if(!StringUtils.isBlank(command)) {
			this.command = command;
		}
		this.isURL = isURL;
		this.stsService = new StsService();
		StsService.STS sts = stsService.getSts();
		if (sts == null) {
            throw new DeployException(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_STS_FAILED));
		}
		if (!sts.isSuccess()) {
			throw new DeployException(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_STS_FAILED_ERROR,
					new Object[] { sts.getMsg() }));
		}
		// The account must exist and have a profile name before the storage service is created;
		// this throws the localized account prompt otherwise.
		checkAccount();
		this.ossService = new OssService(regionId, sts.getAk(), sts.getSk(), sts.getToken(),"intellij");
		// The account's own key and secret drive the command service, while storage uses the
		// temporary STS keys.
		AccountModel accountModel = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
		if (null == accountModel || null == accountModel.getProfileName()) {
			throw new DeployException("No account configured");
		} else {
			this.commandService = new CommandService(regionId, accountModel.getAk(), accountModel.getSecret());
		}
		// Registering itself means onComplete turns SUCCESS and FAILED task events into
		// statDeployEnd reports.
		addListener(this);
	}

	/**
	 * Failures in each step are logged and reported, then run() either returns or lets later steps
	 * skip themselves through null maps and the shared flags. Only a connection timeout leaves the
	 * method.
	 */
	@Override
	public void run() throws ConnectTimeoutException {
		// Every statDeployEnd event of this run carries the same trace id, so start and end
		// reports can be matched.
		String traceId = PluginUtils.generateTraceId(EventTypeEnum.DEPLOY_HOST);
		statDeployStart("deploy start", new REvent(EventTypeEnum.DEPLOY_HOST,traceId));
		String objectName = "";
		Map<String, List<InvocationResult>> mkdirRetMap = null;
		Map<String, List<InvocationResult>> downloadRetMap = null;
		Map<String, List<InvocationResult>> deployRetMap = null;
		String ips = com.aliyuncs.utils.StringUtils.isEmpty(instance.getPublicIps()) ? instance.getPrivateIps() : instance.getPrivateIps() + " / " + instance.getPublicIps();
		long startTimestamp = System.currentTimeMillis();
		List<String> objectNames = null;
		// Both maps are filled by ossService.upload; needMakeDirs maps a key to directory names
		// that createUploadDirCmd turns into mkdir commands under /tmp/<key>.
		Map<String, File> ossBatchFile = new HashMap<String, File>(16);
		Map<String, List<String>> needMakeDirs = new HashMap<String, List<String>>(16);
		String upload = "";
		// Upload errors are reported but do not end run(). objectNames then stays null and
		// objectName stays "", so runCreateUploadDirCmd returns null and the download and command
		// steps skip themselves.
		if (!isURL) {
			try {
				logger.info(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_UPLOADING));
				logger.debug(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_PATH,  new Object[] { filePath }));
				objectNames = ossService.upload(filePath, logger, ossBatchFile, needMakeDirs);
				logger.info(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_SUCCESS));
				String deployMsg = InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_TARGET_COMMAND_INFO, new Object[] { ips, command });
				logger.print(deployMsg);
				logger.print(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_OSS_TIP,
						new Object[] { "    "}) + "\n\n");
			} catch (DeployException e) {
				logger.error(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_FAILED) + ExceptionUtils.getExceptionStack(e));
				statDeployEnd(false, e.getMessage(),new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
			} catch (IOException e) {
				logger.error(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_FAILED) + "\n" + ExceptionUtils.getExceptionStack(e));
				statDeployEnd(false, e.getMessage(), new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
			} catch (Exception e) {
				logger.error(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_FAILED) + "\n" + (
                        ExceptionUtils.getExceptionStack(e).contains("The difference between the request time and the current time is too large.")
                                ? "本机时间与标准时间偏差过大，请校正本机时区及时间设置" : e.getMessage())
				);
				statDeployEnd(false, e.getMessage(), new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
			}
		}
		else {
			// A non-empty marker makes runCreateUploadDirCmd create directories even though
			// nothing was uploaded.
			objectName = "is url";
		}
		try {
			
			// When isContinue returns false, WindowsEcsUpload does the rest of the work with the
			// same services, and run() ends here.
			if(!EcsUtils.isContinue(instance, logger, commandService, regionId)) {
				windowsEcsUpload(command, objectName, objectNames, needMakeDirs, ips, traceId);
				return;
			}
		} catch (CloudAssistantException e) {
			logger.error(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_ASSISTANT_NOT_INSTALL));
			statDeployEnd(false, e.getMessage(), new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
			return;
		}
		// Null when mkdir was skipped or mkdirSuccess ended false; both download methods then
		// return null.
		mkdirRetMap = runCreateUploadDirCmd(objectName, objectNames, needMakeDirs, traceId);
		try {
			// executeDownloadCommand has already logged and reported before throwing
			// CurlException, so run() only returns. In that case the uploaded objects are not
			// deleted.
			if (isURL) {
				downloadRetMap = downloadArtifactFromUrl(mkdirRetMap, mkdirSuccess, traceId);
			} else {
				downloadRetMap = downloadArtifact(mkdirRetMap, mkdirSuccess, objectNames, traceId);
			}
		} catch (CurlException e) {
			return;
		}
		// The uploaded objects are deleted after the download step whether downloadSuccess is true
		// or false.
		if (objectNames != null && !objectNames.isEmpty()) {
			ossService.deleteObject(objectNames);
		}
		// The user command runs only if it is non-blank, a download result exists and no download
		// invocation was marked failed.
		if (!StringUtils.isBlank(command) && downloadRetMap != null && downloadSuccess) {
			try {
				// When isDash returns true, run() returns without running the command and without
				// logging the elapsed time.
				if(EcsUtils.isDash(commandService, regionId, instance.getInstanceId(), logger)) {
					return;
				}
				deployRetMap = commandService.runCommand(regionId, instance.getInstanceId(), command,
						StandardCharsets.UTF_8.name());
				handleExecuteUserCmdResult(deployRetMap, ips, command, traceId);
			} catch (CommandException e) {
				String errOutput = InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FINISH_FAILED,
						new Object[] { ExceptionUtils.getExceptionStack(e),
								StringUtils.formatDate(new Date()) });
				logger.error(errOutput);
				statDeployEnd(false, e.getMessage(),new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
			} catch (EcsInstanceException e) {
				logger.error(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_ECS_UNAVAILABLE));
				statDeployEnd(false, e.getMessage(),new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
			} catch (CloudAssistantException e) {
				logger.error(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_ASSISTANT_NOT_INSTALL));
				statDeployEnd(false, e.getMessage(),new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
			} catch (UnsupportedEncodingException | ClientException e) {
				logger.error(e);
				statDeployEnd(false, e.getMessage(),new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
			} catch (com.tordenix.commons.exception.ConnectTimeoutException e) {
				statDeployEnd(false, e.getMessage(),new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
				throw new ConnectTimeoutException();
			}
		}
		// Elapsed time covers every step from upload to user command; for example, 12345 ms prints
		// as "12.345".
		double timeUsed = (System.currentTimeMillis() - startTimestamp) / 1000.0;
		logger.info(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_TIME, new Object[] { String.format("%.3f", timeUsed) }));
	}

	/**
	 * The helper gets the task's own statDeployEnd as a callback, so its outcomes are reported
	 * under the same trace id.
	 */
	private void windowsEcsUpload(String command, String objectName, List<String> objectNames,
			Map<String, List<String>> needMakeDirs, String ips, String traceId) {
		WindowsEcsUpload windowsEcsUpload = new WindowsEcsUpload(logger, ossService, commandService, regionId, filePath,
				deployPath, instance, this.isURL, this::statDeployEnd);
		windowsEcsUpload.downloadFromOssAndExecuteCustomCommand(command, objectName, objectNames, needMakeDirs, ips, traceId);
	}
	
	/**
	 * Runs mkdir -p for the deploy path and the temporary upload directories.
	 * 
	 * @return the result of the last mkdir command, or null if nothing was run or mkdir failed
	 * @throws ConnectTimeoutException 
	 */
	private Map<String, List<InvocationResult>> runCreateUploadDirCmd(String objectName, List<String> objectNames, Map<String, List<String>> dirs, String traceId) throws ConnectTimeoutException {
		// Directories are needed when URL mode set a non-empty objectName or when the upload
		// produced objects. Each mkdir command is run and then deleted on the instance. Errors
		// other than a timeout are reported, and the loop goes on with the next command.
		boolean ossBathUploadSuccess = objectNames != null && ! objectNames.isEmpty();
		if(!"".equals(objectName) || ossBathUploadSuccess){
			Map<String, List<InvocationResult>> mkdirRetMap = null;
			List<String> commands = createUploadDirCmd(dirs);
			for(String command: commands) {
				try {
					logger.debug(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_CMD_CREATE_DIR, new Object[] { command }));
					mkdirRetMap = commandService.runAndDeleteCommand(regionId, instance.getInstanceId(), command, StandardCharsets.UTF_8.name());
					handleCreateUploadDirCmdResult(mkdirRetMap, traceId);
				} catch (EcsInstanceException e) {
					logger.error(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_ECS_UNAVAILABLE) + "\n" + ExceptionUtils.getExceptionStack(e));
					statDeployEnd(false, e.getMessage(), new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
				} catch (CommandException e) {
					logger.error(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_FAILED) + "\n" +  ExceptionUtils.getExceptionStack(e));
					statDeployEnd(false, e.getMessage(), new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
				} catch (CloudAssistantException e) {
					logger.error(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_ASSISTANT_NOT_INSTALL));
					statDeployEnd(false, InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_ASSISTANT_NOT_INSTALL), new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
				} catch (UnsupportedEncodingException | ClientException e) {
					logger.error(e);
					statDeployEnd(false, e.getMessage(),new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
				} catch (com.tordenix.commons.exception.ConnectTimeoutException e) {
					statDeployEnd(false, e.getMessage(),new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
					throw new ConnectTimeoutException();
				}
			}
			if (mkdirSuccess) {
				logger.info(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_SUCCESS) + "\n");
			} else {
				return null;
			}
			return mkdirRetMap;
		} else {
			return null;
		}
	}

	/**
	 * Downloads the uploaded objects to /tmp on the instance, then copies them to the deploy path
	 * @param mkdirRetMap
	 * @param mkdirSuccess
	 * @param objectNames 
	 * @return
	 * @throws com.tordenix.commons.exception.ConnectTimeoutException 
	 */
	private Map<String, List<InvocationResult>> downloadArtifact(Map<String, List<InvocationResult>> mkdirRetMap, boolean mkdirSuccess, List<String> objectNames, String traceId) throws CurlException, com.tordenix.commons.exception.ConnectTimeoutException {
		// mkdirRetMap can only be non-null here in upload mode if objects were uploaded, so
		// objectNames is non-null by the time size() is reached.
		if (mkdirRetMap != null && mkdirSuccess && objectNames.size() > 0) {
			Map<String, List<InvocationResult>> downloadRetMap = null;
			logger.info(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOADING)); 
			// Each object is fetched into /tmp by its presigned URL. The copy step uses a leading
			// backslash so the shell runs cp itself rather than an alias, then removes the /tmp
			// copy.
			String curlFormat = "curl '%s' -o /tmp/%s";
			String mvFormat = "\\cp -rf /tmp/%s %s && rm -rf /tmp/%s";
			StringBuilder command = new StringBuilder();
			Iterator<String> it = objectNames.iterator();
			while(it.hasNext()) {
				String objectName = it.next();
				// Drops the first 55 characters of the object name and turns backslashes into
				// slashes to build the /tmp path on the instance.
				String fileName = objectName.substring(55).replace("\\", "/");
				String remoteUrl = ossService.generatePresignedUrl(String.format(BUCKET_NAME, regionId), objectName, -1);
				command.append(String.format(curlFormat, remoteUrl, fileName)).append(";");
				// Curl commands are joined with ";" and sent in batches. A batch goes out once it
				// reaches 10240 bytes or the last object is added. With 600-byte fragments, 17
				// give 10200 bytes and keep going; the 18th gives 10800 and sends.
				if (command.toString().getBytes().length < 1024 * 10 && it.hasNext()) {
					continue;
				}
				downloadRetMap = executeDownloadCommand(command.toString(), traceId);
				command.delete(0, command.length());
			}
			// filePath may list several comma-separated roots, and each root's base name is copied
			// separately; "/a/app.jar,/b/conf" gives copies of "app.jar" and "conf".
			String[] roots = filePath.split(",");
			for(String s: roots) {
				String root = CommonUtils.checkParentheses(new File(s).getName());
				downloadRetMap = executeDownloadCommand(String.format(mvFormat, root, deployPath, root), traceId);
			}
			// downloadSuccess here reflects the last "Finished" or "Failed" result across all
			// batches and copies.
			if (downloadSuccess) {
				logger.info(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_SUCCESS) + "\n");
			}
			// The returned map belongs to the last copy command, not to the curl batches.
			return downloadRetMap;
		} else {
			return null;
		}
	}
	
	/**
	 * URL mode sends one invocation that downloads the file into /tmp, copies it to the deploy
	 * path and removes the temporary file.
	 */
	private Map<String, List<InvocationResult>> downloadArtifactFromUrl(Map<String, List<InvocationResult>> mkdirRetMap, boolean mkdirSuccess, String traceId) throws CurlException, com.tordenix.commons.exception.ConnectTimeoutException {
		if (mkdirRetMap != null && mkdirSuccess) {
			logger.info(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOADING)); 
			String remoteUrl = filePath;
			String fileName = CommonUtils.cutoutFilenameFromUrl(filePath);
			if (org.apache.commons.lang3.StringUtils.isEmpty(fileName)) {
				// when failed to get filename from url, use a default name instead
				fileName = "DEFAULT_FROM_ACL";
				logger.warn(
						InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_URL_FILE_FAILED,
								new Object[] { remoteUrl, fileName }));
			}
			// quote the url so that shell characters such as '&' in the query are passed to curl
			String curlCommand = "curl '" + remoteUrl.replace("'", "'\\''") + "' -o /tmp/" + fileName;
			// Adds "/" only when deployPath lacks it; "/opt/app" with "x.zip" gives
			// "/opt/app/x.zip".
			String cpCommand = "cp -rf /tmp/" + fileName + " " + (deployPath.endsWith("/") ? deployPath + fileName : deployPath + "/" + fileName);
			String rmCommand = "rm -rf /tmp/" + fileName;

			// The parts are separated by ";" rather than "&&", so the shell runs each of them
			// whether or not the previous one succeeded.
			String command = org.apache.commons.lang3.StringUtils.join(ImmutableList.of(curlCommand, cpCommand, rmCommand), ";");
			return executeDownloadCommand(command, traceId);
		} else {
			return null;
		}
	}

	/**
	 * Throws the localized prompt when there is no current account or it lacks a profile name.
	 */
	private void checkAccount() throws DeployException {
		AccountModel account = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
		if (null == account || null == account.getProfileName()) {
            throw new DeployException(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.PROMPT_ACCOUNT_NOT_CONFIGURE));
		}
	}

	/**
	 * Inside this method, command is the download-command parameter, which shadows the field. Each
	 * result is inspected and the shared downloadSuccess flag is updated. A missing curl or a
	 * non-zero exit code throws CurlException and stops the remaining batches. A "Failed" status
	 * is reported but does not stop the caller's loop.
	 */
	private Map<String, List<InvocationResult>> executeDownloadCommand(String command, String traceId) throws CurlException, com.tordenix.commons.exception.ConnectTimeoutException {
		Map<String, List<InvocationResult>> downloadRetMap = null;
		try {
			logger.debug(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_CMD_DOWNLOAD, new Object[] { command }));
			downloadRetMap = commandService.runAndDeleteCommand(regionId, instance.getInstanceId(), command, StandardCharsets.UTF_8.name());
			for (List<InvocationResult> invocationResults : downloadRetMap.values()) {
				for (InvocationResult result : invocationResults) {
					if ("Finished".equals(result.getInvokeRecordStatus())) {
						if (isURL && StringUtils.isBlank(command)) {
							statDeployEnd(true, "deploy success", new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
						} else {
							downloadSuccess = true;
						}
						// The invocation output arrives Base64-encoded and is decoded as UTF-8
						// before it is checked for a missing-curl message.
						String out = Base64Helper.decode(result.getOutput(), StandardCharsets.UTF_8.name());
						String temp = ErrorInfoConvertUtils.commandNotFound(out);
						if (ErrorInfoEnum.CURL_COMMAND_NOT_FOUND.getDisplay().equals(temp) || result.getExitCode() != 0) {
							logger.error(LogUtils.getInstance().formatResultLog(ILogLevelEnum.ERROR, temp, StringUtils.formatDateStr(result.getFinishedTime())));
							statDeployEnd(false, temp, new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
							throw new CurlException(temp);
						}
					} else if ("Failed".equals(result.getInvokeRecordStatus())) {
						logger.debug("invoke id: " + result.getInvokeId());
						downloadSuccess = false;
						logger.error(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED));
						statDeployEnd(false, InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED), new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
					}
				}
			}
		} catch (CommandException e) {
			logger.error(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED) + "\n" + ExceptionUtils.getExceptionStack(e));
			statDeployEnd(false, e.getMessage(), new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
		} catch (EcsInstanceException | UnsupportedEncodingException e) {
		    logger.error(e);
		} catch (CloudAssistantException e) {
			logger.error(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_ASSISTANT_NOT_INSTALL));
			statDeployEnd(false, e.getMessage(), new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
		} catch (ClientException e) {
			statDeployEnd(false, e.getMessage(), new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
		} catch (com.tordenix.commons.exception.ConnectTimeoutException e) {
			statDeployEnd(false, e.getMessage(),new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
			throw new ConnectTimeoutException();
		}
		return downloadRetMap;
	}
	
	/**
	 * Reports task completion; statuses other than SUCCESS and FAILED are ignored.
	 */
	@Override
	public void onComplete(TaskEvent event) {
		switch (event.getStatus()) {
		case SUCCESS:
			statDeployEnd(true, event.getMsg(), new REvent(EventTypeEnum.DEPLOY_HOST, event.getTraceId()));
			break;
		case FAILED:
			statDeployEnd(false, event.getMsg(), new REvent(EventTypeEnum.DEPLOY_HOST, event.getTraceId()));
			break;

		default:
			break;
		}
	}

	/**
	 * For a "Finished" result, the decoded and trimmed output goes to CommandHandlerClient and
	 * success is reported without checking the exit code. A "Failed" result is reported as an
	 * execution timeout, and other statuses are ignored.
	 */
	private void handleExecuteUserCmdResult(Map<String, List<InvocationResult>> deployRetMap, String ips, String command, String traceId) {
		for (List<InvocationResult> invocationResults : deployRetMap.values()) {
			for (InvocationResult result : invocationResults) {
				if ("Finished".equals(result.getInvokeRecordStatus())) {
					// execute cmd success, write logs
					String cmdOutput = "";
					try {
						cmdOutput = Base64Helper.decode(result.getOutput(), "UTF-8");
						cmdOutput = cmdOutput.trim();
						CommandHandlerClient.userCustomCommandResultHandler(cmdOutput,
								logger, result.getFinishedTime());
						statDeployEnd(true, "deploy success", new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
					} catch (UnsupportedEncodingException e) {
					    logger.error(e);
					}
				} else if ("Failed".equals(result.getInvokeRecordStatus())) {
					logger.debug("invoke id: " + result.getInvokeId());
					// execute cmd failed, handle timeout
					String errOutput = InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FINISH_FAILED,
                        new Object[] { "execute timeout", StringUtils.formatDateStr(result.getFinishedTime()) });
					logger.error(errOutput);
					statDeployEnd(false, "execute timeout", new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
				}
			}
		}
	}
	
	/**
	 * Each result overwrites mkdirSuccess, so a later successful result sets it back to true after
	 * an earlier failure. Only the "Failed" status is reported through statDeployEnd; a non-zero
	 * exit code is only logged.
	 */
	private void handleCreateUploadDirCmdResult(Map<String, List<InvocationResult>> mkdirRetMap, String traceId) {
		for (List<InvocationResult> invocationResults : mkdirRetMap.values()) {
			for (InvocationResult result : invocationResults) {
				if ("Finished".equals(result.getInvokeRecordStatus())) {
					if (result.getExitCode() == 0) {
						// mkdir success
						mkdirSuccess = true;
					} else {
						// mkdir failed
						mkdirSuccess = false;
                        logger.error(LogUtils.getInstance().formatResultLog(ILogLevelEnum.ERROR, StringUtils.printOutput(result), StringUtils.formatDateStr(result.getFinishedTime())));
					}
				} else if ("Failed".equals(result.getInvokeRecordStatus())) {
					logger.debug("invoke id: " + result.getInvokeId());
					// mkdir failed, handle timeout
					mkdirSuccess = false;
					logger.error(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_FAILED));
					statDeployEnd(false, InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_FAILED), new REvent(EventTypeEnum.DEPLOY_HOST, traceId));
				}
			}
		}
	}

	/**
	 * The base command always creates deployPath; with no directories to make it is the only
	 * command. Each entry's names become a brace list under /tmp/<key>, split at 10240 bytes: the
	 * first chunk carries the base command and later chunks start with a plain "mkdir -p". For
	 * example, key "k" with ["a","b"] gives "mkdir -p /opt/app /tmp/k/{a,b,}".
	 */
	private List<String> createUploadDirCmd(Map<String, List<String>> dirs) {
		List<String> commands = new ArrayList<String>();
		StringBuilder sb = null;
		String command = String.format("mkdir -p %s", deployPath);
        if (dirs.size() > 0) {
        	StringBuilder path = null;
			// Commands follow the map's iteration order, which for the HashMap built in run() is
			// not fixed.
			for(Map.Entry<String, List<String>> entry: dirs.entrySet()) {
				int createCmdTimes = 0;
				if(entry.getValue().size() > 0) {
					Iterator<String> iterator = entry.getValue().iterator();
					String needMkdirsRoot = "/tmp/"+entry.getKey()+"/{";
					sb = new StringBuilder(needMkdirsRoot);
					while(iterator.hasNext()) {
						sb.append(iterator.next()).append(",");
						if(sb.toString().getBytes().length < 1024 * 10 && iterator.hasNext()) {
							continue;
						}
						sb.append("}");
						if (createCmdTimes == 0) {
							commands.add(command + " " + sb.toString());
						} else {
							commands.add("mkdir -p "+sb.toString());
						}
						createCmdTimes++;
						sb.delete(0, sb.length());
						sb.append(needMkdirsRoot);
					}
				}else {
					// An entry with no names extends the base command with " /tmp/<key>", and
					// later entries reuse the extended command. Entries x and y, both empty, give
					// "mkdir -p /d /tmp/x" and then "mkdir -p /d /tmp/x /tmp/y".
					path = new StringBuilder(command);
					command = path.append(" /tmp/").append(entry.getKey()).toString();
					commands.add(command);
				}
			}
        }else{
			commands.add(command);
		}
		return commands;
    }
}
