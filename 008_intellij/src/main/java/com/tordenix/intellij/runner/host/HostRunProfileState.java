/*
 * Runs a host deployment in the background. It looks up the target host by tag and address, builds
 * SSH settings from it, resolves the artifact path for the chosen build type, then uploads over
 * SSH with optional before and after commands. Output and errors go to the RunProcessHandler that
 * startProcess returns at once, and the upload block marks that handler terminated when it ends.
 * On success it can also open a terminal on the host.
 */
package com.tordenix.intellij.runner.host;

import com.tordenix.commons.exception.DefaultShellException;
import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.model.Profile;
import com.tordenix.commons.resource.InformationPromptResourceBundle;
import com.tordenix.commons.resource.InformationPromptResourceProperties;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.task.SshUploadTask;
import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.model.UploadDeployModel;
import com.tordenix.intellij.runner.AbstractRunProfileState;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.util.CustomTipsDialogUtils;
import com.tordenix.intellij.util.ExceptionUtils;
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
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 部署到主机实现
 */
public class HostRunProfileState extends AbstractRunProfileState {
    /**
     * Same object as the configuration's deploy model, so path changes made during a run stay in
     * the configuration.
     */
    private UploadDeployModel model;
    private Project project;
    private final HostRunConfiguration configuration;

    public HostRunProfileState(final ExecutionEnvironment environment, final Project project,
                               final HostRunConfiguration configuration) {
        super(environment, configuration);
        this.model = configuration.getDeployModel();
        this.project = project;
        this.configuration = configuration;
    }

    @NotNull
    @Override
    protected ProcessHandler startProcess() {
        // Returned to the IDE before the upload starts; the background task writes to it and ends
        // it.
        RunProcessHandler processHandler = new RunProcessHandler();
        // The false argument makes the task non-cancellable from the progress UI.
        Task.Backgroundable task = new Task.Backgroundable(project, "Upload to Host", false) {
            @Override
            public void run(@NotNull final ProgressIndicator indicator) {
                PersistService ps =
                        ServiceManager.getService(PersistService.class);
                List<Host> hostList;
                try {
                    // Only the first host returned is used; a lookup failure is rethrown unchecked
                    // and leaves run before the upload block.
                    hostList = ps.getHostService().list(MachineType.HOST.id, 1, 1, model.getHostTagId(),
                            model.getAddress());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // An empty result stops the run with a message naming the configured address.
                if (hostList.isEmpty()) {
                    throw new RuntimeException(InformationPromptResourceBundle.getStringMessage(
                            InformationPromptResourceProperties.HOST_NOT_FOUND, new Object[]{model.getAddress()}));
                }
                Host host = hostList.get(0);
                Profile profile = host.getProfile();
                if (profile == null) {
                    throw new RuntimeException(InformationPromptResourceBundle.getStringMessage(
                            InformationPromptResourceProperties.HOST_PROFILE_EMPTY, new Object[]{model.getAddress()}));
                }
                // A proxy in the derived settings only adds a statistics point; the upload uses
                // these settings either way.
                HostSettings hostSettings = SshUtils.getHostSettingsFromHost(host);
                if (hostSettings.getProxy() != null) {
                    PluginUtils.stat(RDataModel.RecordPoint.Fortress_Machine);
                }
                // Runs for every upload type before the switch, and does something only when the
                // Maven plugin is enabled.
                fixMavenTargetPath(model);
                switch (model.getUploadType()) {
                    case GRADLE:
                        PluginUtils.stat(RDataModel.RecordPoint.Deploy_Gradle);
                        // For Gradle the configured path is resolved to the built artifact and
                        // written back into the model, so the upload below, and any later run,
                        // uses the resolved path; Maven and file uploads keep the path as
                        // configured.
                        String path = GradleProjectUtils.setArtifactPath(model.getPathOrUrl(), processHandler,
                                configuration);
                        model.setPathOrUrl(GradleProjectUtils.analyzeGradleArtifactPath(path));
                        break;
                    case MAVEN:
                        PluginUtils.stat(RDataModel.RecordPoint.Deploy_Maven);
                        break;
                    case FILE:
                        PluginUtils.stat(RDataModel.RecordPoint.Deploy_Upload);
                        break;
                    default:
                        PluginUtils.stat(RDataModel.RecordPoint.Deploy_Unknow);
                        break;
                }
                try {
                    // Before and after commands go through addCommandPrefix, so a blank one
                    // becomes null and a set one runs from the upload location.
                    SshUploadTask sshUploadTask = new SshUploadTask(processHandler,
                            hostSettings, model.getLocation(), model.getPathOrUrl(),
                            addCommandPrefix(model.getBeforeCommand()), addCommandPrefix(model.getAfterCommand()),
                            "intellij", model.getUploadType().toString());
                    PluginUtils.statDeployStart("start",
                            "ssh upload start",
                            RDataModel.RecordPoint.DEPLOY_HOST);
                    sshUploadTask.run();
                    // Recorded only if run returns without throwing; an exception goes to the
                    // catch, which records a failed end instead.
                    PluginUtils.statDeployEnd(true,
                            "ssh upload success",
                            RDataModel.RecordPoint.DEPLOY_HOST);
                    UiUtils.addOpenTerminalLinkToRunConsole(getConsole(), configuration, model);
                    // Returning here still runs the finally block, so the handler is terminated
                    // whether or not a terminal opens.
                    if (StringUtils.isBlank(model.getTerminalCommand()) || !model.isAutoOpen()) {
                        return;
                    }
                    // Removal of the terminal stored for this configuration name is queued on the
                    // UI thread, and the callback given to openTerminal records the new one under
                    // the same name and machine type.
                    ExecutionUtils.invokeLater(() ->
                            UiUtils.removeOldTerminal(configuration.getProject(),
                                    configuration.getName(),
                                    MachineType.HOST));
                    TerminalUtils.openTerminal(configuration.getProject(), hostSettings, model.getTerminalCommand(),
                            () -> UiUtils.addCurTerminalToMap(configuration.getProject(),
                                    configuration.getName(),
                                    MachineType.HOST));
                    PluginUtils.stat(RDataModel.RecordPoint.REALTIME_LOG);
                    PluginUtils.stat(RDataModel.RecordPoint.REALTIME_LOG_A);
                } catch (Exception e1) {
                    PluginUtils.statDeployEnd(false, ExceptionUtils.getExceptionStack(e1),
                            RDataModel.RecordPoint.DEPLOY_HOST);
                    processHandler.printError(e1.getMessage());
                    if (e1 instanceof DefaultShellException) {
                        CustomTipsDialogUtils.defaultShellException();
                    }
                    // Only a message containing this exact phrase gets the hint about changing the
                    // SSH library; a null or other message ends here.
                    if (e1.getMessage() == null || !e1.getMessage().contains("Unable to reach a settlement")) {
                        return;
                    }
                    ConsoleView consoleView = getConsole();
                    String helpLink = "https://help.aliyun.com/knowledge_detail/142755.html";
                    consoleView.print("Please try again after change the SSH library in settings. References：{",
                            ConsoleViewContentType.SYSTEM_OUTPUT);
                    UiUtils.addCheckLibraryToRunConsole(consoleView, helpLink, helpLink);
                    consoleView.print("}", ConsoleViewContentType.SYSTEM_OUTPUT);
                    return;
                } finally {
                    // Exit code 0 is reported for success and failure alike, so failures show only
                    // in the console output.
                    processHandler.notifyProcessTerminated(0);
                }
            }
        };
        // Starts the task asynchronously with a fresh indicator and does not wait, so the handler
        // is returned while the upload still runs.
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, new ProgressIndicatorBase());
        return processHandler;
    }

    private void fixMavenTargetPath(UploadDeployModel model) {
        // The plugin id check keeps MavenProjectUtils from running when the Maven plugin is absent
        // or disabled.
        if (PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.idea.maven")) {
            MavenProjectUtils.fixHostMavenTargetPath(model, project, configuration);
        }
    }

    private String addCommandPrefix(String command) {
        // Example: location /opt/app and command sh start.sh give source /etc/profile; cd
        // /opt/app; sh start.sh. A blank command gives null.
        if (!StringUtils.isBlank(command)) {
            return "source /etc/profile; cd " +
                    model.getLocation() +
                    "; " + command;
        }
        return null;
    }
}
