/*
 * Deploys the project to an ECS instance from the IDE. The constructor fetches STS temporary
 * credentials and builds an OSS client from them. It also builds an ECS command client from either
 * the deploy model's own account or the current account, and throws DeployException when either
 * step cannot proceed. run() checks the chosen profile still exists, records a deploy-start
 * statistic and detects the OS of the first instance. It then hands the work to LinuxEcsDeploy or
 * WindowsEcsDeploy, passing callbacks for listener notification, failure-event creation, end
 * statistics and the OSS upload step. After the helper returns, run() prints the elapsed time and
 * marks the process handler complete.
 */
package com.tordenix.intellij.task;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.ecs.service.CommandService;
import com.tordenix.commons.exception.CloudAssistantException;
import com.tordenix.commons.exception.DeployException;
import com.tordenix.commons.oss.service.OssService;
import com.tordenix.commons.resource.InformationPromptResourceBundle;
import com.tordenix.commons.resource.InformationPromptResourceProperties;
import com.tordenix.commons.util.EcsUtils;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.model.ecs.DeployEcsModel;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.service.ecs.StsService;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.components.ServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EcsDeployTask extends AbstractEcsTask {

    private DeployEcsModel deployEcsModel;

    private RunProcessHandler runProcessHandler;

    private OssService ossService;

    private CommandService commandService;

    private StsService stsService;

    private boolean mkdirSuccess = true;

    private boolean downloadSuccess = true;

    private AccountWrapper accountWrapper;

    /**
     * Order matters: STS is fetched before anything else, so an STS failure stops construction
     * before any OSS or command client exists.
     */
    public EcsDeployTask(DeployEcsModel deployEcsModel, RunProcessHandler runProcessHandler) throws DeployException {
        super(runProcessHandler, deployEcsModel);

        this.deployEcsModel = deployEcsModel;
        this.runProcessHandler = runProcessHandler;
        this.stsService = new StsService();
        StsService.STS sts = stsService.getSts();

        // A null STS result gives a generic failure message, while an unsuccessful result includes
        // the STS message text in the exception.
        if (sts == null) {
            throw new DeployException(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_STS_FAILED));
        } else if (!sts.isSuccess()) {
            throw new DeployException(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_STS_FAILED_ERROR, new Object[]{sts.getMsg()}));
        }
        checkAccount();
        // The OSS client always uses the temporary STS key, secret and token, never the account's
        // own keys.
        this.ossService = new OssService(deployEcsModel.getRegion(), sts.getAk(), sts.getSk(),
                sts.getToken(), "intellij");

        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountModel accountModel = accountStore.getModel().getCurrentAccount();
        if (null == accountModel || null == accountModel.getProfileName()) {
            throw new DeployException("No account configured");
        } else {
            String ak;
            String sk;
            // An account set on the deploy model overrides the current IDE account, but only for
            // the ECS command client built below.
            if (deployEcsModel.getAccountModel() == null) {
                ak = accountModel.getAk();
                sk = accountModel.getSecret();
            } else {
                ak = deployEcsModel.getAccountModel().getAk();
                sk = deployEcsModel.getAccountModel().getSecret();
            }

            this.commandService = new CommandService(deployEcsModel.getRegion(), ak, sk);
        }

    }

    @Override
    public void run() throws CloudAssistantException {
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        accountWrapper = accountStore.getModel();

        // A profile picked for this deployment may have been removed from the store since it was
        // selected. In that case an error is printed, the handler is completed and run() returns
        // before any start statistic is recorded.
        if (deployEcsModel.getAccountModel() != null) {
            HashMap<String, AccountModel> allAccount = accountWrapper.getAllAccount();
            String profileName = deployEcsModel.getAccountModel().getProfileName();
            boolean hasAccount = allAccount.containsKey(profileName);
            if (!hasAccount) {
                runProcessHandler.print("\n[ERROR] Account: " + profileName + " not found \n");
                runProcessHandler.notifyComplete();
                return;
            }
        }


        // The same trace id is reused by the start statistic, the failure events and the upload
        // step, so every record of one deployment can be correlated.
        String traceId = PluginUtils.generateTraceId(EventTypeEnum.DEPLOY);
        statDeployStart("deploy start", new REvent(EventTypeEnum.DEPLOY, traceId));
        long startTimestamp = System.currentTimeMillis();

        String upload = "";
        List<String> objectNames = new ArrayList<String>();
        Map<String, List<String>> needMakeDirs = new HashMap<String, List<String>>();

        // The OS is detected on the first instance only, and the result decides the deploy path
        // for the whole model; an empty instance list throws here.
        EcsInstance instance = deployEcsModel.getInstanceList().get(0);
        boolean linux = isLinux(commandService, instance);
        if (linux) {
            String region = deployEcsModel.getRegion();
            // The Dash-shell check only prints an error advising a switch to Bash; the Linux
            // deployment still runs afterwards.
            if (EcsUtils.isDash(commandService, region, instance.getInstanceId(), runProcessHandler)) {
                runProcessHandler.error("检测到目标机器操作系统为Ubuntu，且默认采用了 Dash Shell，不支持 source 命令。建议将操作系统设置为使用 Bash Shell 后，再重试，以免影响运行结果。\n"
                        + "切换方法：\n"
                        + "    sudo dpkg-reconfigure dash");
            }
            linuxEcsDeploy(upload, objectNames, needMakeDirs, traceId);
        } else {
            windowsEcsDeploy(upload, objectNames, needMakeDirs, startTimestamp, traceId);
        }

        // Elapsed time is in seconds with three decimals, for example 2500 ms becomes 2.500.
        double timeUsed = (System.currentTimeMillis() - startTimestamp) / 1000.0;

        runProcessHandler.printInfo(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_TIME, new Object[]{String.format("%.3f", timeUsed)}));
        runProcessHandler.notifyComplete();

    }

    private void windowsEcsDeploy(String upload, List<String> objectNames, Map<String, List<String>> needMakeDirs, long startTimestamp, String traceId) {

        // The failure callback wraps a message into a FAILED TaskEvent that carries this task and
        // the current trace id, so the helper can report failures without knowing this class.
        WindowsEcsDeploy windowsEcsDeploy = new WindowsEcsDeploy(runProcessHandler, ossService, commandService, deployEcsModel,
                this::notifyListeners, msg -> {
            TaskEvent event = new TaskEvent(EcsDeployTask.this, TaskStatus.FAILED, msg,
                    traceId);
            return event;
        }, this::statDeployEnd);
        // The upload callback fills the same objectNames and needMakeDirs collections that were
        // passed to deployProcess, letting the helper use them after uploading; the callback
        // itself always reports true.
        windowsEcsDeploy.deployProcess(upload, objectNames, needMakeDirs, () -> {
            uploadToOSS(objectNames, needMakeDirs, ossService, traceId);
            return true;

        }, traceId);

    }

    private void linuxEcsDeploy(String upload, List<String> objectNames, Map<String, List<String>> needMakeDirs, String traceId) {
        LinuxEcsDeploy linuxEcsDeploy = new LinuxEcsDeploy(runProcessHandler, ossService, commandService, deployEcsModel,
                this::notifyListeners,
                msg -> {
                    TaskEvent event = new TaskEvent(this,
                            TaskStatus.FAILED, msg, traceId);
                    return event;
                }, this::statDeployEnd);

        // Mirrors the Windows path: the same callbacks and the same shared collections are handed
        // to the Linux helper.
        linuxEcsDeploy.deployProcess(upload, objectNames, needMakeDirs, () -> {
            uploadToOSS(objectNames, needMakeDirs, ossService, traceId);
            return true;
        }, traceId);


    }

    /**
     * SUCCESS and FAILED events become deploy-end statistics tagged with the event's own trace id;
     * any other status is ignored.
     */
    @Override
    public void onComplete(TaskEvent event) {
        switch (event.getStatus()) {
            case SUCCESS:
                statDeployEnd(true, event.getMsg(), new REvent(EventTypeEnum.DEPLOY, event.getTraceId()));
                break;
            case FAILED:
                statDeployEnd(false, event.getMsg(), new REvent(EventTypeEnum.DEPLOY, event.getTraceId()));
                break;
            default:
                break;
        }
    }

    /**
     * Throws a localized "account not configured" DeployException when there is no current account
     * or it has no profile name.
     */
    private void checkAccount() throws DeployException {
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountModel account = accountStore.getModel().getCurrentAccount();
        if (null == account || null == account.getProfileName()) {
            throw new DeployException(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.PROMPT_ACCOUNT_NOT_CONFIGURE));
        }
    }


}
