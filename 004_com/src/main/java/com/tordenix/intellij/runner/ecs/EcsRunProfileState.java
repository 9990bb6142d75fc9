/*
 * Deploys an ECS run configuration to every ECS instance paired with an account in the deploy
 * model, with one background task and one console handler per instance. startProgresses sets the
 * model to the ECS machine type and fans out. Each task builds a DeployEcsModel from the shared
 * upload settings plus its own instance and account, runs EcsDeployTask, adds a terminal link to
 * the console and, when configured, opens an SSH terminal. States join the project's
 * RunningDeployRegistry when created and leave it when started.
 */
package com.tordenix.intellij.runner.ecs;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.exception.CloudAssistantException;
import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.resource.InformationPromptResourceBundle;
import com.tordenix.commons.resource.InformationPromptResourceProperties;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.BuildType;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.model.UploadDeployModel;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.ecs.DeployEcsModel;
import com.tordenix.intellij.runner.AbstractRunProfileState;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.service.sls.RunningDeployRegistry;
import com.tordenix.intellij.task.EcsDeployTask;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.GradleProjectUtils;
import com.tordenix.intellij.util.MavenProjectUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.commons.ssh.SshUtils;
import com.tordenix.intellij.util.StringUtils;
import com.tordenix.intellij.util.TerminalUtils;
import com.tordenix.intellij.util.UiUtils;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EcsRunProfileState extends AbstractRunProfileState {

    private static Logger logger = LogManager.getLogger(EcsRunProfileState.class);
    private EcsRunConfiguration ecsRunConfiguration;

    protected EcsRunProfileState(ExecutionEnvironment environment, EcsRunConfiguration ecsRunConfiguration) {
        super(environment, ecsRunConfiguration);
        this.ecsRunConfiguration = ecsRunConfiguration;
        // Added here and removed in startProgresses, so the registry lists states that exist but
        // have not started deploying; with no registry service the state is not tracked.
        RunningDeployRegistry registry =
            (RunningDeployRegistry)ServiceManager.getService(environment.getProject(), RunningDeployRegistry.class);
        if (registry != null) {
            registry.getRunProfileStates().add(this);
        }
    }

    @Override
    public List<RunProcessHandler> startProgresses() {
        RunningDeployRegistry registry = (RunningDeployRegistry)ServiceManager.getService(ecsRunConfiguration.getProject(), RunningDeployRegistry.class);
        if (registry != null) {
            // Leaving the registry first means the state is no longer listed as pending while its
            // deploys run.
            registry.getRunProfileStates().remove(this);
        }
        UploadDeployModel model = ecsRunConfiguration.getDeployModel();
        model.setType(MachineType.ECS);
        // migrateIfNeeded runs before the pair list is read, so any conversion it makes is seen by
        // every task.
        model.migrateIfNeeded();
        List<RunProcessHandler> handlers = new ArrayList<>();
        // An empty pair list yields no handlers and starts no task; each pair starts its own
        // background task at once, without waiting for the others.
        for (Pair<AccountModel, EcsInstance> pair : model.getEcsAccountPairList()) {
            handlers.add(startProcess(model, pair.getRight(), pair.getLeft()));
        }

        return handlers;
    }

    @NotNull
    protected RunProcessHandler startProcess(UploadDeployModel uploadDeployModel,
        EcsInstance ecsInstance,
        AccountModel accountModel) {

        // The suffix puts the instance id next to the run name so the consoles of a multi-instance
        // deploy can be told apart.
        final RunProcessHandler processHandler = new RunProcessHandler(ecsRunConfiguration.getProject()) {
            @Nullable
            @Override
            public String getCustomDisplaySuffix() {
                return ecsInstance.getInstanceId();
            }
        };

        ProgressManager.getInstance().runProcessWithProgressAsynchronously(
            new Task.Backgroundable(ecsRunConfiguration.getProject(), "Deploy to Ecs", true) {
                @Override
                public void run(@NotNull ProgressIndicator progressIndicator) {
                    try {
                        DeployEcsModel ecsModel = new DeployEcsModel();
                        // Only MAVEN and GRADLE get their own deploy type; every other upload
                        // type, including VERSION, is sent as a plain file, and each branch
                        // records a matching usage event.
                        if (uploadDeployModel.getUploadType() == BuildType.MAVEN) {
                            ecsModel.setDeployType("maven");
                            PluginUtils.stat(EventTypeEnum.Deploy_Maven);
                        } else if (uploadDeployModel.getUploadType() == BuildType.GRADLE) {
                            ecsModel.setDeployType("gradle");
                            PluginUtils.stat(EventTypeEnum.Deploy_Gradle);
                        } else {
                            ecsModel.setDeployType("file");
                            PluginUtils.stat(EventTypeEnum.Deploy_Upload);
                        }
                        // With the Gradle plugin enabled, the configured path goes through
                        // GradleProjectUtils, which also receives the console handler and
                        // configuration; without it the path is used as stored.
                        if (PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.plugins.gradle")) {
                            ecsModel.setArtifactPath(
                                GradleProjectUtils.setArtifactPath(uploadDeployModel.getPathOrUrl(), processHandler,
                                    ecsRunConfiguration));
                        } else {
                            ecsModel.setArtifactPath(uploadDeployModel.getPathOrUrl());
                        }
                        ecsModel.setBeforeCommand(uploadDeployModel.getBeforeCommand());
                        ecsModel.setAfterCommand(uploadDeployModel.getAfterCommand());
                        ecsModel.setDeployLocation(uploadDeployModel.getLocation());
                        ecsModel.setInstanceList(Collections.singletonList(ecsInstance));
                        ecsModel.setRegion(ecsInstance.getRegionId());
                        ecsModel.setAccountModel(accountModel);
                        // Maven target handling comes after all other fields are set, and only
                        // when the Maven plugin is enabled.
                        setMavenTarget(ecsModel);
                        EcsDeployTask task = new EcsDeployTask(ecsModel, processHandler);
                        // run() is called directly, so the deploy finishes on this background
                        // thread before the terminal link is added.
                        task.run();
                        UiUtils.addOpenTerminalLinkToRunConsole(getConsole(processHandler), ecsRunConfiguration, uploadDeployModel, ecsInstance.getPrivateIps(), ecsInstance, 0);
                        // The terminal opens on its own only when a command is set, auto-open is
                        // on and the instance has a public IP; the private IPs key the terminal
                        // bookkeeping.
                        if (!StringUtils.isBlank(uploadDeployModel.getTerminalCommand()) && uploadDeployModel
                                .isAutoOpen() && StringUtils.isNotBlank(ecsInstance.getPublicIps())) {
                            ExecutionUtils.invokeLater(() -> UiUtils.removeOldTerminal(ecsRunConfiguration.getProject(),
                                    ecsRunConfiguration.getName(), MachineType.ECS, ecsInstance.getPrivateIps()));

                            PersistService persistService = ServiceManager.getService(PersistService.class);
                            List<Host> hosts = persistService.getHostService()
                                .list(MachineType.ECS.id, 1, 1, 0, ecsInstance.getPublicIps());

                            if (hosts.isEmpty() || hosts.get(0).getProfile() == null) {
                                // Without a saved SSH profile there are no connection settings;
                                // this exception falls to the generic handler below, which shows
                                // it on the console and ends the process.
                                throw new RuntimeException("ecs instance doesn't have ssh profile");
                            }
                            Host host = hosts.get(0);
                            HostSettings hostSettings = SshUtils.getHostSettingsFromHost(host);
                            // The callback records the new terminal under the same keys used for
                            // removal above, so the next run can close it.
                            TerminalUtils.openTerminal(ecsRunConfiguration.getProject(), hostSettings,
                                    uploadDeployModel.getTerminalCommand(),
                                    () -> UiUtils.addCurTerminalToMap(ecsRunConfiguration.getProject(),
                                    ecsRunConfiguration.getName(), MachineType.ECS, ecsInstance.getPrivateIps()));
                            PluginUtils.stat(EventTypeEnum.REALTIME_LOG);
                            PluginUtils.stat(EventTypeEnum.REALTIME_LOG_A);
                        }
                    } catch (CloudAssistantException e) {
                        // A missing cloud assistant on the instance gets a dedicated message on
                        // the console and in the log instead of the raw exception.
                        processHandler.error(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_ASSISTANT_NOT_INSTALL));
                        processHandler.destroyProcess();
                        logger.error(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.DEPLOY_ASSISTANT_NOT_INSTALL));
                        return;
                    } catch (Exception e) {
                        // Any other failure, including a missing SSH profile, is printed to the
                        // console, ends the process and logs its stack trace at debug level.
                        processHandler.error(e);
                        processHandler.destroyProcess();
                        logger.debug(getStackTrace(e));
                    }
                }

            }, new ProgressIndicatorBase());
        return processHandler;
    }

    /**
     * Renders the exception's stack trace into a string; closing a StringWriter has no effect on
     * its content, so toString after the finally block still returns the full trace.
     */
    private String getStackTrace(Exception e) {
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            sw.flush();
        } finally {
            if (sw != null) {
                try {
                    sw.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (pw != null) {
                pw.close();
            }
        }
        return sw.toString();
    }

    /**
     * Touches the Maven integration only when the Maven plugin is installed and enabled.
     */
    private void setMavenTarget(DeployEcsModel uploadDeployModel) {
        if (PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.idea.maven")) {
            MavenProjectUtils.setEcsMavenTarget(uploadDeployModel, ecsRunConfiguration);
        }
    }

    @NotNull
    @Override
    protected ProcessHandler startProcess() throws ExecutionException {
        // Starts every paired deploy but returns only the first handler; it needs at least one
        // account and instance pair, since get(0) on an empty list throws
        // IndexOutOfBoundsException.
        return startProgresses().get(0);
    }
}
