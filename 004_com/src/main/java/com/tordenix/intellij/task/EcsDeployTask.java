/*
 * Runs one deploy of build output to an ECS instance. The constructor gets temporary STS
 * credentials for OSS and checks that an account is configured. It then builds a CommandService
 * from either the model's own account or the current account, and any failure there throws
 * DeployException. run checks a model-level account profile, records the start, detects the
 * instance's OS and hands off to LinuxEcsDeploy or WindowsEcsDeploy. Each gets this task's
 * listener notification, a failure-event factory, the deploy-end recorder and an upload callback
 * into uploadToOSS. onComplete turns listener events into deploy-end records.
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
import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.model.ecs.DeployEcsModel;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.service.ecs.StsService;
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

    /**
     * Fetched fresh from AccountStore at the start of each run, not in the constructor.
     */
    private AccountWrapper accountWrapper;

    public EcsDeployTask(DeployEcsModel deployEcsModel, RunProcessHandler runProcessHandler) throws DeployException {
        super(runProcessHandler, deployEcsModel);
        this.deployEcsModel = deployEcsModel;
        this.runProcessHandler = runProcessHandler;
        this.stsService = new StsService();
        StsService.STS sts = stsService.getSts();
        // A null STS result and an unsuccessful one get different messages; only the latter
        // includes the service's own message.
        if (sts == null) {
            throw new DeployException(
                    InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_STS_FAILED));
        } else if (!sts.isSuccess()) {
            throw new DeployException(
                    InformationPromptResourceBundle
                            .getStringMessage(InformationPromptResourceProperties.DEPLOY_STS_FAILED_ERROR, sts.getMsg()));
        }

        // Runs before any client is built, so a missing current account fails construction with
        // the configured prompt.
        this.checkAccount();

        // OSS uses the temporary STS key, secret and token rather than the account's keys.
        this.ossService = new OssService(deployEcsModel.getRegion(), sts.getAk(), sts.getSk(),
                sts.getToken(), "intellij");
        AccountModel accountModel = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
        // Same condition checkAccount tests, here with a plain English message.
        if (null == accountModel || null == accountModel.getProfileName()) {
            throw new DeployException("No account configured");
        }
        String ak;
        String sk;
        // An account set on the deploy model takes priority over the current account for remote
        // commands.
        if (deployEcsModel.getAccountModel() == null) {
            ak = accountModel.getAk();
            sk = accountModel.getSecret();
        } else {
            ak = deployEcsModel.getAccountModel().getAk();
            sk = deployEcsModel.getAccountModel().getSecret();
        }
        this.commandService = new CommandService(deployEcsModel.getRegion(), ak, sk);

    }

    @Override
    public void run() throws CloudAssistantException {
        accountWrapper = ServiceManager.getService(AccountStore.class).getModel();

        // Only a model-level account is checked. If its profile name is no longer among the stored
        // accounts, the run prints an error, completes the handler and returns without recording a
        // deploy start.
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

        statDeployStart("start", "deploy start",RDataModel.RecordPoint.DEPLOY);

        long startTimestamp = System.currentTimeMillis();

        String upload = "";
        List<String> objectNames = new ArrayList<>();
        Map<String, List<String>> needMakeDirs = new HashMap<>();
        // Only the first instance is targeted; an empty list throws here.
        EcsInstance instance = deployEcsModel.getInstanceList().get(0);
        // The OS check picks the deploy path, and its CloudAssistantException propagates out of
        // run.
        boolean linux = isLinux(commandService, instance);
        if(linux) {
            String region = deployEcsModel.getRegion();
            // On Dash the run only prints a warning (in Chinese) that source is unsupported and
            // how to switch to Bash; deployment still proceeds.
            if (EcsUtils.isDash(commandService, region, instance.getInstanceId(), runProcessHandler)) {
                runProcessHandler.error("检测到目标机器操作系统为Ubuntu，且默认采用了 Dash Shell，不支持 source 命令。" +
                        "建议将操作系统设置为使用 Bash Shell 后，再重试，以免影响运行结果。\n" +
                "切换方法：\n" +
                "    sudo dpkg-reconfigure dash");
            }
            linuxEcsDeploy(upload, objectNames, needMakeDirs);
        } else {
            // windows
            windowsEcsDeploy(upload, objectNames, needMakeDirs, startTimestamp);
        }

        // Elapsed time in seconds, shown with three decimals: 2500 ms prints as 2.500.
        double timeUsed = (System.currentTimeMillis() - startTimestamp) / 1000.0;
        runProcessHandler.printInfo(InformationPromptResourceBundle.
                getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_UPLOAD_TIME, String.format("%.3f", timeUsed)));
        runProcessHandler.notifyComplete();
    }

    private void windowsEcsDeploy(String upload, List<String> objectNames, Map<String, List<String>> needMakeDirs, long startTimestamp) {
        // The failure factory wraps a message into a FAILED TaskEvent with this task as source;
        // notifyListeners passes events to every registered observer.
        WindowsEcsDeploy windowsEcsDeploy = new WindowsEcsDeploy(
                runProcessHandler, ossService, commandService, deployEcsModel,
                this::notifyListeners, msg -> new TaskEvent(this, TaskStatus.FAILED, msg),
                this::statDeployEnd
        );
        // The upload callback always reports true, since upload errors are handled inside
        // uploadToOSS rather than thrown.
        windowsEcsDeploy.deployProcess(upload, objectNames, needMakeDirs, () -> {
            this.uploadToOSS(objectNames, needMakeDirs, ossService);
            return true;
        });
    }

    private void linuxEcsDeploy(String upload, List<String> objectNames, Map<String, List<String>> needMakeDirs) {
        // Same wiring as the Windows path, without the start timestamp.
        LinuxEcsDeploy linuxEcsDeploy = new LinuxEcsDeploy(
                runProcessHandler, ossService, commandService, deployEcsModel,
                this::notifyListeners, msg -> new TaskEvent(this, TaskStatus.FAILED, msg),
                this::statDeployEnd
        );

        linuxEcsDeploy.deployProcess(upload, objectNames, needMakeDirs, () -> {
            this.uploadToOSS(objectNames, needMakeDirs, ossService);
            return true;
        });
    }

    @Override
    public void onComplete(TaskEvent event) {
        // Only SUCCESS and FAILED are recorded; any other status is ignored.
        switch (event.getStatus()) {
            case SUCCESS:
                statDeployEnd(true, event.getMsg(), RDataModel.RecordPoint.DEPLOY);
                break;
            case FAILED:
                statDeployEnd(false, event.getMsg(), RDataModel.RecordPoint.DEPLOY);
                break;
            default:
        }
    }

    /**
     * Throws when there is no current account or it lacks a profile name.
     */
    private void checkAccount() throws DeployException {
        AccountModel account = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
        if (null == account || null == account.getProfileName()) {
            throw new DeployException(InformationPromptResourceBundle.
                    getStringMessage(InformationPromptResourceProperties.PROMPT_ACCOUNT_NOT_CONFIGURE));
        }
    }

}
