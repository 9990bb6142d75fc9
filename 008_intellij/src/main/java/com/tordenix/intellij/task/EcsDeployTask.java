/*
 * Deploys a local build output to one ECS instance by staging it in OSS and then driving the
 * instance with remote commands. The constructor gets STS credentials for the OSS client and the
 * current account's keys for the command client, and throws DeployException if either is missing.
 * run uploads the artifacts and hands Windows instances to WindowsEcsDeploy. For other instances
 * it creates target directories, has the instance curl every object into /tmp in batches, copies
 * them to the deploy location, deletes the OSS objects and finally runs the user's command. The
 * fields mkdirSuccess and downloadSuccess carry the outcome of remote invocations from the result
 * handlers back to the steps that follow.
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
import com.tordenix.commons.log.ILogLevelEnum;
import com.tordenix.commons.oss.service.OssService;
import com.tordenix.commons.resource.InformationPromptResourceBundle;
import com.tordenix.commons.resource.InformationPromptResourceProperties;
import com.tordenix.commons.util.EcsUtils;
import com.tordenix.commons.util.ErrorInfoConvertUtils;
import com.tordenix.commons.util.LogUtils;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.ecs.DeployEcsModel;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.service.ecs.StsService;
import com.tordenix.intellij.util.AliyunClientExceptionUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.GradleProjectUtils;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.ecs.model.v20140526.DescribeInvocationResultsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.utils.Base64Helper;
import com.intellij.openapi.components.ServiceManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EcsDeployTask extends AbstractTask {
    private DeployEcsModel deployEcsModel;
    private RunProcessHandler runProcessHandler;
    /**
     * Formatted with the region twice, e.g. region r gives
     * cloud-toolkit-r.oss-r-internal.aliyuncs.com; downloadArtifact appends /objectName to form
     * the URL the instance fetches with curl.
     */
    private static final String BUCKET_URL = "cloud-toolkit-%s.oss-%s-internal.aliyuncs.com";
    private OssService ossService;
    private CommandService commandService;
    private StsService stsService;
    /**
     * Prepended by concatCommand unless the user command already starts with it, so the command
     * sees the environment from /etc/profile and runs from the deploy location.
     */
    private static final String CMD_PREFIX = "source /etc/profile; cd";
    /**
     * Written by handleCreateUploadDirCmdResult and read by runCreateUploadDirCmd; it starts true,
     * so it stays true when no result reports Finished or Failed.
     */
    boolean mkdirSuccess = true;
    /**
     * Written by executeDownloadCommand for each invocation result and read at the end of
     * downloadArtifact; a later Finished result overwrites an earlier Failed one.
     */
    boolean downloadSuccess = true;

    /**
     * Fails before any upload if STS is missing or unsuccessful, or if there is no current account
     * with a profile name. The STS key, secret and token back the OSS client, while remote
     * commands use the account's own key and secret.
     */
    public EcsDeployTask(DeployEcsModel deployEcsModel, RunProcessHandler runProcessHandler) throws DeployException {
        this.deployEcsModel = deployEcsModel;
        this.runProcessHandler = runProcessHandler;
        stsService = new StsService();
        StsService.STS sts = stsService.getSts();
        if (sts == null) {
            throw new DeployException(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_STS_FAILED));
        } else if (sts != null && !sts.isSuccess()) {
            throw new DeployException(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_STS_FAILED_ERROR, sts.getMsg()));
        }
        // Runs before either client is built, so a missing account produces the localized prompt
        // rather than the plain message further down.
        checkAccount();
        ossService = new OssService(deployEcsModel.getRegion(), sts.getAk(), sts.getSk(), sts.getToken(), "intellij");
        // Reads the account again to get its keys; the check is the same as the one in
        // checkAccount.
        AccountModel accountModel = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
        if (null != accountModel && null != accountModel.getProfileName()) {
            commandService = new CommandService(deployEcsModel.getRegion(), accountModel.getAk(), accountModel.getSecret());
        } else {
            throw new DeployException("No account configured");
        }
    }

    /**
     * Steps run strictly in order: upload, OS choice, mkdir, download, OSS cleanup, user command,
     * timing. A failing step is not thrown out of run. It leaves a null result that makes every
     * later step skip, so the timing line is still reached unless the instance is Windows or curl
     * is missing on it.
     */
    @Override
    public void run() {
        statDeployStart("start","deploy start", RDataModel.RecordPoint.DEPLOY);

        // upload stays empty, so runCreateUploadDirCmd decides whether anything was uploaded from
        // objectNames alone.
        String upload = "";
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap = null;
        // These locals shadow the fields of the same name and are not reassigned in run; a failed
        // mkdir reaches downloadArtifact through a null mkdirRetMap instead.
        boolean mkdirSuccess = true;
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap = null;
        boolean downloadSuccess = true;
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> deployRetMap = null;
        String ips = null;
        long startTimestamp = System.currentTimeMillis();
        List<String> objectNames = null;
        // Both maps are filled by ossService.upload; needMakeDirs then decides which /tmp
        // directories createUploadDirCmd creates on the instance.
        Map<String,File> ossBatchFile = new HashMap<String, File>(16) ;
        Map<String, List<String>> needMakeDirs = new HashMap<String,List<String>>(16);

        // Only the first instance in the list is deployed; later steps look it up again by index
        // 0.
        EcsInstance instance = (EcsInstance)deployEcsModel.getInstanceList().get(0);
        try {
            // Either the private IPs alone, or the private IPs, a slash and the public IPs; the
            // value is used only in the printed target info.
            ips = StringUtils.isEmpty(instance.getPublicIps()) ? instance.getPrivateIps() : instance.getPrivateIps() + " / " + instance.getPublicIps();
            runProcessHandler.print("\n[INFO] " + InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_UPLOADING) + "\n");
            if (deployEcsModel.getDeployType().equals("maven")){
                runProcessHandler.debug(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_MAVEN_TARGET_PATH, deployEcsModel.getTargetPath()));

                objectNames = ossService.upload(deployEcsModel.getTargetPath(), runProcessHandler, ossBatchFile,needMakeDirs);
            }else if (deployEcsModel.getDeployType().equals("gradle")){
                runProcessHandler.debug(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_GRADLE_TARGET_PATH, deployEcsModel.getArtifactPath()));

                String gradleArtifactPath = GradleProjectUtils.analyzeGradleArtifactPath(deployEcsModel.getArtifactPath());
                runProcessHandler.debug(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_GRADLE_TARGET_ARTIFACTS, gradleArtifactPath));
                // The resolved path is written back to the model, so downloadArtifact later splits
                // this same comma-separated value when it copies files into place.
                deployEcsModel.setArtifactPath(gradleArtifactPath);
                objectNames = ossService.upload(gradleArtifactPath, runProcessHandler, ossBatchFile,needMakeDirs);
            }else {
                runProcessHandler.debug(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_ARTIFACT_PATH, deployEcsModel.getArtifactPath()));
                objectNames = ossService.upload(deployEcsModel.getArtifactPath(), runProcessHandler, ossBatchFile,needMakeDirs);
            }
            runProcessHandler.printInfo(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_SUCCESS));
            // Shows the command exactly as concatCommand will build it again for execution.
            runProcessHandler.print(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_TARGET_COMMAND_INFO,ips, concatCommand()));
            runProcessHandler.print(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_OSS_TIP, "    ") + "\n\n");
        } catch (Exception e) {
            // After an upload failure the method keeps going with objectNames null. The Linux
            // steps then all skip, but the Windows path still receives the null list.
            handleUploadException(e);
        }


        runProcessHandler.debug( String.format("current ecs os is {%s}", instance.getOSType()));
        // An OS type of windows goes to the Windows flow, a blank type is probed through the cloud
        // assistant, and any other value takes the Linux path below.
        if ("windows".equals(instance.getOSType())) {
            windowsEcsDeploy(upload,objectNames,needMakeDirs,ips,startTimestamp);
            return;
        } else if (StringUtils.isBlank( instance.getOSType())) {
            runProcessHandler.debug("ecs deploy task cloud assistant get ecs os is null");
            try {
                EcsUtils.OsType osType = EcsUtils.checkInstanceOS( commandService, deployEcsModel.getRegion(), instance.getInstanceId(), runProcessHandler);
                if (osType == EcsUtils.OsType.WINDOWS) {
                    windowsEcsDeploy(upload,objectNames,needMakeDirs,ips,startTimestamp);
                    runProcessHandler.debug( String.format("current ecs instance os is {%s}", "Windows"));
                    return;
                }
                runProcessHandler.debug( String.format("current ecs instance os is {%s}", "Linux"));
            } catch (EcsInstanceOsException e) {
                runProcessHandler.error("cloud assistant error,please try again");
                runProcessHandler.error(e);
            }
        }
        // Both deploy types build the same mkdir commands.
        if (deployEcsModel.getDeployType().equals("maven")){
            mkdirRetMap = runCreateUploadDirCmd(upload,objectNames,needMakeDirs);
        }else {
            mkdirRetMap = runCreateUploadDirCmd(upload,objectNames,needMakeDirs);

        }

        try{
            // Passes the local flag, which is still true; a failed mkdir shows up here only as a
            // null mkdirRetMap.
            downloadRetMap = downloadArtifact(mkdirRetMap, mkdirSuccess, objectNames);

        }catch (Exception e){
            // A missing curl on the instance ends the task here, so the OSS objects are not
            // deleted and the user command does not run. Other exceptions are dropped and leave
            // downloadRetMap null.
            if (e instanceof CurlException){
                runProcessHandler.notifyComplete();
                return ;
            }
        }

        // Staged objects are removed once the instance has had its chance to download them,
        // whether or not the download succeeded.
        if (objectNames != null && !objectNames.isEmpty()) {
            this.ossService.deleteObject(objectNames);
        }

        // 执行自定义命令
        try {
            // The user command runs only after a download that returned a result map, and only
            // when a command is configured.
            if (downloadRetMap != null && downloadSuccess && !StringUtils.isBlank(deployEcsModel.getCommand())) {
                String instanceId = ((EcsInstance)deployEcsModel.getInstanceList().get(0)).getInstanceId();
                String command = concatCommand();
                deployRetMap = commandService.runCommand( deployEcsModel.getRegion(), instanceId, command, StandardCharsets.UTF_8.name());
                // 处理自定义命令执行结果
                handleExecuteUserCmdResult(deployRetMap, command);
            }
        } catch (Exception e) {
            AliyunClientExceptionUtils.ecsExecuteUserCmd(e, runProcessHandler);
            // Failures here are reported and recorded, but the timing and completion below still
            // run.
            statDeployEnd(false,e.getMessage(),RDataModel.RecordPoint.DEPLOY);
        }

        // Converts elapsed milliseconds to seconds, e.g. 12345 ms prints as 12.345.
        double timeUsed = (System.currentTimeMillis() - startTimestamp) / 1000d;
        runProcessHandler.printInfo(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_TIME, String.format("%.3f",timeUsed)));

        runProcessHandler.notifyComplete();
    }

    /**
     * Hands the whole post-upload flow to WindowsEcsDeploy. The callbacks route its events to this
     * task's listeners, give its failure events this task as source, and send its end statistics
     * through statDeployEnd.
     */
    private void windowsEcsDeploy(String upload,List<String> objectNames,Map<String,List<String>> needMakeDirs,String ips,long startTimestamp) {
        WindowsEcsDeploy windowsEcsDeploy = new WindowsEcsDeploy(runProcessHandler,
                ossService,
                commandService,
                deployEcsModel,
                event -> notifyListeners(event),
                msg -> {
                    TaskEvent event = new TaskEvent(EcsDeployTask.this,TaskStatus.FAILED,msg);
                    return event;
                }, (success, msg, deployType) -> statDeployEnd( success, msg, deployType));

        windowsEcsDeploy.downloadFromOssAndExecuteCustomCommand(upload,objectNames,needMakeDirs,ips,startTimestamp);
    }

    /**
     * Turns a finished event into the end-of-deploy statistic: SUCCESS records true, FAILED
     * records false with the event's message, and any other status records nothing.
     */
    @Override
    public void onComplete(TaskEvent event) {
        switch (event.getStatus()) {
            case SUCCESS:
                statDeployEnd(true, event.getMsg(), RDataModel.RecordPoint.DEPLOY);
                break;
            case FAILED:
                statDeployEnd(false, event.getMsg(), RDataModel.RecordPoint.DEPLOY);
                break;
            default:
                break;
        }
    }


    /**
     * Throws with the localized not-configured prompt when there is no current account or the
     * account has no profile name.
     */
    private void checkAccount() throws DeployException {
        AccountModel account = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
        if (null == account || null == account.getProfileName()) {
            throw new DeployException(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.PROMPT_ACCOUNT_NOT_CONFIGURE));
        }
    }

    /**
     * Runs each command from createUploadDirCmd in turn on the first instance; an exception is
     * reported and recorded as a failed deploy, but the loop moves on. Only the last command's
     * result map is returned, and only if the field mkdirSuccess is true afterwards. If every
     * command throws, mkdirRetMap stays null and null is returned.
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> runCreateUploadDirCmd(String objectName,List<String> objectNames,  Map<String, List<String>> dirs) {
        // run always passes an empty objectName, so a null or empty objectNames makes this method
        // return null.
        boolean ossBathUploadSuccess = objectNames != null && !objectNames.isEmpty();
        //如果objectNames为空，表示没有文件上传，直接返回
        if ("".equals(objectName) && ! ossBathUploadSuccess){
            return null;
        }

        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap = null;
        List<String> commands = createUploadDirCmd(dirs);
        for (String command : commands) {
            try {
                runProcessHandler.debug(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_CMD_CREATE_DIR, command));
                mkdirRetMap = commandService.runAndDeleteCommand(deployEcsModel.getRegion(), deployEcsModel.getInstanceList().get(0).getInstanceId(), command, StandardCharsets.UTF_8.name());
                // Updates the field mkdirSuccess from this command's results; the last Finished or
                // Failed result seen decides its value.
                handleCreateUploadDirCmdResult(mkdirRetMap);
            } catch (Exception e) {
                AliyunClientExceptionUtils.ecsCreateUploadDirCmdHandle(e, runProcessHandler);
                statDeployEnd(false,e.getMessage(), RDataModel.RecordPoint.DEPLOY);
            }
        }
        if (mkdirSuccess){
            runProcessHandler.printInfo(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_SUCCESS));
            return mkdirRetMap;
        }
        return null;
    }


    /**
     * Has the instance fetch every staged object into /tmp with curl, then copies each uploaded
     * root from /tmp into the deploy location and deletes it from /tmp. Returns the result map of
     * the last copy command, or null when mkdir produced no results, the flag is false or there
     * are no objects. A CurlException from any command propagates to run.
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadArtifact(
            Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap,
            boolean mkdirSuccess, List<String> objectNames)
            throws CommandException, CloudAssistantException, UnsupportedEncodingException, CurlException, ClientException, EcsInstanceException {
        if (mkdirRetMap == null || !mkdirSuccess || objectNames.size()<=0) {
            return null;
        }

        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap = null;
        String remoteUrl = null;
        String fileName = null;
        String root = null;
        // For maven the root is the last name of the target path, e.g. /work/app/target gives
        // target.
        if (deployEcsModel.getDeployType().equals("maven")){
            root = new File(deployEcsModel.getTargetPath()).getName();
        }

        String curlFormat = "curl %s -o /tmp/%s";
        // The leading backslash makes the shell run cp without alias expansion, so an alias such
        // as cp -i cannot stop the copy with a prompt.
        String mvFormat = "\\cp -rf /tmp/%s %s && rm -rf /tmp/%s";
        StringBuilder command = new StringBuilder();
        Iterator<String> it = objectNames.iterator();
        runProcessHandler.printInfo(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOADING));
        while(it.hasNext()) {
            String objectName = it.next();
            // Drops the first 55 characters of the object name and turns backslashes into slashes;
            // what remains names the file under /tmp.
            fileName = objectName.substring(55, objectName.length()).replace("\\","/");
            remoteUrl = String.format("%s/%s",String.format(BUCKET_URL, deployEcsModel.getRegion(), deployEcsModel.getRegion()),objectName);

            command.append(String.format(curlFormat, remoteUrl,fileName)+";");

            // Batches the curl calls: names keep being appended while the command is under 10 *
            // 1024 = 10240 bytes and more names remain. A batch is sent once it reaches that size
            // or at the last name, so it can exceed the limit by one entry.
            if (command.toString().getBytes().length < 10 * 1024 && it.hasNext()) {
                continue;
            }
            downloadRetMap = executeDownloadCommand(command.toString());
            // Clears the buffer for the next batch. Only the last batch's result survives in
            // downloadRetMap, and the copy commands below overwrite it.
            command.delete(0,command.length());
        }

        if (deployEcsModel.getDeployType().equals("maven")){
            downloadRetMap = executeDownloadCommand(String.format(mvFormat, root, deployEcsModel.getDeployLocation(), root));
        }else {
            // Each comma-separated artifact path adds its last name as a root, e.g. a/x.jar,b/y
            // gives x.jar and then y, each copied with its own command.
            String[] roots = deployEcsModel.getArtifactPath().split("\\,");
            for (int i =0;i<roots.length;i++){
                root = new File(roots[i]).getName();
                downloadRetMap = executeDownloadCommand(String.format(mvFormat, root, deployEcsModel.getDeployLocation(), root));
            }

        }
        // Reads the field as left by the last result seen in executeDownloadCommand.
        if (downloadSuccess){
            runProcessHandler.printInfo(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_SUCCESS));
        }
        return downloadRetMap;
    }

    /**
     * Runs one shell command on the first instance and scans its results. Finished sets
     * downloadSuccess and checks the output for a missing curl. Failed clears the flag, prints a
     * timeout and fires a FAILED event and completion, but the map is still returned. Errors other
     * than CurlException are reported and swallowed, and the method returns whatever map it got,
     * possibly null.
     */
    private Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> executeDownloadCommand(String command)
            throws CommandException, CloudAssistantException, UnsupportedEncodingException, CurlException, ClientException,
            EcsInstanceException {
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> downloadRetMap = null;
        try {
            runProcessHandler.debug(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_CMD_DOWNLOAD, command));
            downloadRetMap = commandService.runAndDeleteCommand(deployEcsModel.getRegion(), deployEcsModel.getInstanceList().get(0).getInstanceId(), command, StandardCharsets.UTF_8.name());

            for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults : downloadRetMap.values()) {
                for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults) {
                    if ("Finished".equals(result.getInvokeRecordStatus())) {
                        downloadSuccess = true;
                        // The output arrives Base64-encoded and is decoded as UTF-8 before it is
                        // checked.
                        String out = Base64Helper.decode(result.getOutput(), StandardCharsets.UTF_8.name());
                        String temp = ErrorInfoConvertUtils.commandNotFound(out);
                        if (ErrorInfoConvertEnum.CURL_COMMAND_NOT_FOUND.getDisplay().equals(temp)){
                            runProcessHandler.printError(LogUtils.getInstance().formatResultLog(ILogLevelEnum.ERROR, temp, StringUtils.formatDateStr(result.getFinishedTime())));
                            // Thrown inside the try and caught just below, where the failure is
                            // recorded and the exception rethrown.
                            throw new CurlException(temp);
                        }
                    } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                        downloadSuccess = false;
                        runProcessHandler.printError(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_TIMEOUT));
                        TaskEvent event = new TaskEvent(EcsDeployTask.this,TaskStatus.FAILED,InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_TIMEOUT));
                        notifyListeners(event);
                        runProcessHandler.notifyComplete();
                    }
                }
            }
        } catch (Exception e) {
            if (e instanceof CurlException){
                statDeployEnd(false,e.getMessage(),RDataModel.RecordPoint.DEPLOY);
                // Rethrowing the catch parameter compiles because Java's precise rethrow narrows
                // it to the checked exceptions the try block can throw, and all of them are
                // declared in the throws clause.
                throw e;
            }
            AliyunClientExceptionUtils.ecsDownloadHandle(e, runProcessHandler);
            statDeployEnd(false,e.getMessage(),RDataModel.RecordPoint.DEPLOY);
        }
        return downloadRetMap;
    }

    /**
     * Logs the stack and prints the upload failure. When the stack shows the service rejected a
     * request over clock skew, it adds a hint to correct the local clock and time zone; otherwise
     * it prints the exception message. It then completes the handler and records a failed deploy.
     */
    private void handleUploadException(Exception e) {
        runProcessHandler.error(e);
        runProcessHandler.printError(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_FAILED) + "\n" + (ExceptionUtils.getExceptionStack(e).contains("The difference between the request time and the current time is too large.") ? "本机时间与标准时间偏差过大，请校正本机时区及时间设置" : e.getMessage()));
        runProcessHandler.notifyComplete();
        statDeployEnd(false,e.getMessage(), RDataModel.RecordPoint.DEPLOY);
    }

    /**
     * Builds mkdir -p commands for the deploy location and the /tmp directories the download
     * needs, using brace lists for subdirectories. For key k with dirs a and b and location /app,
     * the first command is mkdir -p /app /tmp/k/{a,b,}; under bash brace expansion the trailing
     * comma also yields /tmp/k/ itself. With no entries the result is just mkdir -p /app.
     */
    private List<String> createUploadDirCmd(Map<String, List<String>> dirs) {
        List<String> commands = new ArrayList<>();
        StringBuilder sb = null;
        String command = String.format("mkdir -p %s", deployEcsModel.getDeployLocation());
        if (dirs.size() > 0) {
            for (Map.Entry<String, List<String>> entry : dirs.entrySet()) {
                int createCmdTimes = 0;
                if (entry.getValue().size() > 0) {
                    Iterator<String> iterator = entry.getValue().iterator();
                    String needMkdirsRoot = "/tmp/" + entry.getKey() + "/{";
                    sb = new StringBuilder(needMkdirsRoot);
                    while (iterator.hasNext()) {
                        sb.append(iterator.next() + ",");
                        // Long lists are split into further mkdir -p /tmp/k/{...} commands once
                        // the text reaches 10240 bytes or the list ends.
                        if (sb.toString().getBytes().length <10 * 1024 && iterator.hasNext()) {
                            continue;
                        }
                        sb.append("}");
                        // Only the first batch of an entry carries the base command, so the deploy
                        // location is created along with it.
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
                    // command is reassigned, so every later command built from it keeps this /tmp
                    // path too. Keys k1 and k2 with empty lists give mkdir -p /app /tmp/k1 and
                    // then mkdir -p /app /tmp/k1 /tmp/k2.
                    command = command + " /tmp/" + entry.getKey();
                    commands.add(command);
                }
            }
        } else {
            commands.add(command);
        }
        return commands;
    }

    /**
     * Sets the field mkdirSuccess from each result. A Failed result also prints a timeout,
     * completes the handler and notifies listeners with a FAILED event; results with other
     * statuses leave the flag unchanged.
     */
    private void handleCreateUploadDirCmdResult (Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> mkdirRetMap) {
        for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults : mkdirRetMap.values()) {
            for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults) {
                if ("Finished".equals(result.getInvokeRecordStatus())) {
                    mkdirSuccess = true;
                } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                    mkdirSuccess = false;
                    runProcessHandler.printError(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_TIMEOUT));
                    runProcessHandler.notifyComplete();
                    TaskEvent event = new TaskEvent(EcsDeployTask.this,TaskStatus.FAILED,InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_TIMEOUT));
                    notifyListeners(event);
                }
            }
        }
    }


    /**
     * Reports the user command's results. Finished output is decoded and trimmed, then passed
     * through convertErrorInfo. A Failed result prints an execute timeout, completes the handler
     * and sends a FAILED event.
     */
    private void handleExecuteUserCmdResult(Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> deployRetMap, String command) {
        for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults : deployRetMap.values()) {
            for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults) {
                if ("Finished".equals(result.getInvokeRecordStatus())) {
                    String cmdOutput = "";
                    try {
                        cmdOutput = Base64Helper.decode(result.getOutput(), "UTF-8");
                        //Output的结尾可能会有多余的换行符
                        cmdOutput = cmdOutput.trim();
                        String temp = ErrorInfoConvertUtils.convertErrorInfo(cmdOutput, null);
                        // Text that comes back identical counts as success and is printed and
                        // recorded; any other text is printed as the failure reason in place of
                        // the raw output.
                        if (temp.equals(cmdOutput)) {
                            String output = InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FINISH_SUCCESS, cmdOutput, StringUtils.formatDateStr(result.getFinishedTime()));
                            runProcessHandler.printInfo(LogUtils.getInstance().formatResultLog(ILogLevelEnum.INFO, output, StringUtils.formatDateStr(result.getFinishedTime())));
                            statDeployEnd(true,"deploy ecs success",RDataModel.RecordPoint.DEPLOY);
                        } else {
                            String output = InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FINISH_FAILED, temp, StringUtils.formatDateStr(result.getFinishedTime()));
                            runProcessHandler.printError(LogUtils.getInstance().formatResultLog(ILogLevelEnum.ERROR, output, StringUtils.formatDateStr(result.getFinishedTime())));
                        }
                    } catch (UnsupportedEncodingException e) {
                        // An unsupported encoding is only printed, at info level, and neither
                        // success nor failure is recorded.
                        runProcessHandler.printInfo("\n" + ExceptionUtils.getExceptionStack(e) + "\n");
                    }
                } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                    String errOutput = InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FINISH_FAILED, "execute timeout", StringUtils.formatDateStr(result.getFinishedTime()));
                    runProcessHandler.printError(errOutput);
                    runProcessHandler.notifyComplete();
                    TaskEvent event = new TaskEvent(EcsDeployTask.this,TaskStatus.FAILED,"deploy timeout");
                    notifyListeners(event);
                }
            }
        }
    }

    /**
     * Returns the command that run both prints and executes: empty when none is set, unchanged
     * when it already begins with CMD_PREFIX, and prefixed otherwise. Location /app and command sh
     * start.sh give source /etc/profile; cd /app; sh start.sh.
     */
    private String concatCommand() {
        String command = "";
        String afterCommand = deployEcsModel.getCommand();
        if (StringUtils.isBlank(afterCommand)) {
            return command;
        }
        if (!afterCommand.startsWith(CMD_PREFIX)) {
            command = CMD_PREFIX + " " + deployEcsModel.getDeployLocation() + "; " + deployEcsModel.getCommand();
        } else {
            command = deployEcsModel.getCommand();
        }
        return command;
    }
}
