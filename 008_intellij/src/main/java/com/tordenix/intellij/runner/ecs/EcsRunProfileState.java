/*
 * Deploys an ECS configuration in a cancellable background task and returns the console's
 * RunProcessHandler at once, while the task keeps writing to it. The task turns the
 * UploadDeployModel into a DeployEcsModel holding the deploy type, artifact path, after-command,
 * location, single instance and region. It then runs EcsDeployTask and adds a terminal link to the
 * console. When a terminal command is set and auto-open is on, it drops the previous terminal for
 * this configuration and opens an SSH terminal to the instance's stored host. Any exception ends
 * the task and is only logged at debug level.
 */
package com.tordenix.intellij.runner.ecs;

import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.model.BuildType;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.model.UploadDeployModel;
import com.tordenix.intellij.model.ecs.DeployEcsModel;
import com.tordenix.intellij.runner.AbstractRunProfileState;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.task.EcsDeployTask;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.GradleProjectUtils;
import com.tordenix.intellij.util.MavenProjectUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.SshUtils;
import com.tordenix.intellij.util.StringUtils;
import com.tordenix.intellij.util.TerminalUtils;
import com.tordenix.intellij.util.UiUtils;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;

import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class EcsRunProfileState extends AbstractRunProfileState {

    private static Logger logger = LogManager.getLogger(EcsRunProfileState.class);

    /**
     * Captured once from the configuration, so edits made after this state is built do not affect
     * this run.
     */
    private UploadDeployModel uploadDeployModel;
    private EcsRunConfiguration ecsRunConfiguration;

    protected EcsRunProfileState(ExecutionEnvironment environment, EcsRunConfiguration ecsRunConfiguration) {
        super(environment, ecsRunConfiguration);
        this.uploadDeployModel = ecsRunConfiguration.getDeployModel();
        this.ecsRunConfiguration = ecsRunConfiguration;
    }

    @NotNull
    @Override
    protected ProcessHandler startProcess() {
        // Created before the task so that both the background deployment and the IDE console use
        // the same handler.
        RunProcessHandler runProcessHandler = new RunProcessHandler();
        // The third argument makes the task cancellable by the user.
        Task.Backgroundable task = new Task.Backgroundable(ecsRunConfiguration.getProject(), "Deploy to Ecs", true) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                try {
                    DeployEcsModel deployEcsModel = new DeployEcsModel();
                    // Any upload type other than MAVEN or GRADLE, including null, is deployed as a
                    // plain file.
                    if (uploadDeployModel.getUploadType() == BuildType.MAVEN) {
                        deployEcsModel.setDeployType("maven");
                        PluginUtils.stat(RDataModel.RecordPoint.Deploy_Maven);
                    } else if (uploadDeployModel.getUploadType() == BuildType.GRADLE) {
                        deployEcsModel.setDeployType("gradle");
                        PluginUtils.stat(RDataModel.RecordPoint.Deploy_Gradle);
                    } else { //FILE
                        deployEcsModel.setDeployType("file");
                        PluginUtils.stat(RDataModel.RecordPoint.Deploy_Upload);
                    }
                    // When the Gradle plugin is enabled, GradleProjectUtils derives the artifact
                    // path from pathOrUrl; otherwise pathOrUrl is used as it stands.
                    if (PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.plugins.gradle")) {
                        String artifactPath = GradleProjectUtils.setArtifactPath(uploadDeployModel.getPathOrUrl(), runProcessHandler, ecsRunConfiguration);
                        deployEcsModel.setArtifactPath(artifactPath);
                    } else {
                        deployEcsModel.setArtifactPath(uploadDeployModel.getPathOrUrl());
                    }
                    deployEcsModel.setCommand(uploadDeployModel.getAfterCommand());
                    deployEcsModel.setDeployLocation(uploadDeployModel.getLocation());
                    // The deployment targets exactly one instance. If getEcsInstance is null, the
                    // next line throws and the catch below ends the task.
                    deployEcsModel.setInstanceList(Collections.singletonList(uploadDeployModel.getEcsInstance()));
                    deployEcsModel.setRegion(uploadDeployModel.getEcsInstance().getRegionId());
                    // Runs after the artifact path is set and may adjust the model further when
                    // Maven is available.
                    setMavenTarget(deployEcsModel);

                    EcsDeployTask ecsDeployTask = new EcsDeployTask(deployEcsModel, runProcessHandler);
                    // Runs synchronously on this background thread, so the terminal link below is
                    // added only after the deployment call returns.
                    ecsDeployTask.run();
                    UiUtils.addOpenTerminalLinkToRunConsole(getConsole(), ecsRunConfiguration, uploadDeployModel);

                    // Both a non-blank terminal command and auto-open are needed before any
                    // terminal work is done.
                    if (!StringUtils.isBlank(uploadDeployModel.getTerminalCommand()) && uploadDeployModel.isAutoOpen()) {
                        // The old terminal is removed on the UI thread, keyed by project,
                        // configuration name and ECS machine type.
                        ExecutionUtils.invokeLater(() -> UiUtils.removeOldTerminal(ecsRunConfiguration.getProject(), ecsRunConfiguration.getName(), MachineType.ECS));
                        PersistService persistService = ServiceManager.getService(PersistService.class);

                        // The host lookup is filtered to ECS hosts matching the instance's public
                        // IPs, and only the first result is used.
                        List<Host> hostList = persistService.getHostService().list(MachineType.ECS.id, 1, 1, 0,
                                uploadDeployModel.getEcsInstance().getPublicIps());
                        // A missing host or SSH profile is thrown as an exception, which the catch
                        // below logs, so no terminal is opened.
                        if (hostList.isEmpty() || hostList.get(0).getProfile() == null) {
                            throw new RuntimeException("ecs instance doesn't have ssh profile");
                        }
                        Host host = hostList.get(0);
                        HostSettings hostSettings = SshUtils.getHostSettingsFromHost(host);
                        // The callback registers the new terminal under the same project, name and
                        // ECS key that removeOldTerminal uses on the next run.
                        TerminalUtils.openTerminal(ecsRunConfiguration.getProject(), hostSettings, uploadDeployModel.getTerminalCommand(),
                                () -> UiUtils.addCurTerminalToMap(ecsRunConfiguration.getProject(), ecsRunConfiguration.getName(), MachineType.ECS));
                        PluginUtils.stat(RDataModel.RecordPoint.REALTIME_LOG);
                        PluginUtils.stat(RDataModel.RecordPoint.REALTIME_LOG_A);
                    }

                } catch (Exception e) {
                    logger.debug(e);
                }
            }
        };
        // Starts the task asynchronously, so the handler below is returned while the deployment is
        // still running.
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, new ProgressIndicatorBase());
        return runProcessHandler;
    }

    private void setMavenTarget(DeployEcsModel deployEcsModel) {
        // Without the Maven plugin no Maven target is set, and EcsDeployTask gets the model as
        // built above.
        if (PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.idea.maven")) {
            MavenProjectUtils.setEcsMavenTarget(deployEcsModel, ecsRunConfiguration);
        }
    }
}
