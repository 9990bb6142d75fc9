/*
 * Deploys a host run configuration over SSH to every host in its deploy model, with one process
 * handler per host. startProgresses reads the host ids and calls startProcess for each one.
 * startProcess looks up the host and then schedules a background task. That task builds the SSH
 * settings, resolves the artifact path for the upload type, and runs an SshUploadTask with
 * prefixed before and after commands. It can then open a terminal for the command shown in the
 * console. The instance adds itself to the project's RunningDeployRegistry when it is built, and
 * removes itself once every task has been scheduled.
 */
package com.tordenix.intellij.runner.host;

import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.exception.DefaultShellException;
import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.model.Profile;
import com.tordenix.commons.resource.InformationPromptResourceBundle;
import com.tordenix.commons.resource.InformationPromptResourceProperties;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.task.SshUploadTask;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.model.UploadDeployModel;
import com.tordenix.intellij.runner.AbstractRunProfileState;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.service.sls.RunningDeployRegistry;
import com.tordenix.intellij.ui.ConnectTimeoutDialog;
import com.tordenix.intellij.util.CustomTipsDialogUtils;
import com.tordenix.intellij.util.ExceptionUtils;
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
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HostRunProfileState extends AbstractRunProfileState {

    /**
     * Used for the registry lookups, the Maven path fix and as the owner of each background task.
     */
    private Project project;

    private final HostRunConfiguration configuration;

    /**
     * Create the runtime state for further running.
     */
    public HostRunProfileState(
        ExecutionEnvironment env, Project project,
        HostRunConfiguration configuration) {
        super(env, configuration);
        this.project = project;
        this.configuration = configuration;
        // The registry service may be missing, so registration is skipped when it is null. The
        // matching removal happens at the end of startProgresses.
        RunningDeployRegistry registry = ServiceManager.getService(project, RunningDeployRegistry.class);
        if (registry != null) {
            registry.getRunProfileStates().add(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<RunProcessHandler> startProgresses() {
        List<RunProcessHandler> handlers = new ArrayList<>();
        UploadDeployModel model = configuration.getDeployModel();
        // The host type is set and the model migrated before the id list is read, so the loop
        // iterates over the migrated ids.
        model.setType(MachineType.HOST);
        model.migrateIfNeeded();
        // Each id yields its own handler and its own asynchronous upload. An empty id list returns
        // an empty list.
        for (int id : model.getHostIds()) {
            handlers.add(this.startProcess(model, id));
        }
        // startProcess only schedules its task, so this removal runs while the uploads may still
        // be in progress.
        RunningDeployRegistry registry = ServiceManager.getService(project, RunningDeployRegistry.class);
        if (registry != null) {
            registry.getRunProfileStates().remove(this);
        }
        return handlers;
    }

    @NotNull
    protected RunProcessHandler startProcess(UploadDeployModel model, int hostId) {
        Host host;
        try {
            // Any lookup failure becomes an unchecked exception, so no handler or task is created
            // for this host.
            PersistService services = ServiceManager.getService(PersistService.class);
            host = services.getHostService().queryHostById(hostId);
        } catch (Exception t) {
            throw new RuntimeException(t);
        }

        // The run tab for this handler shows the host address as its suffix.
        RunProcessHandler processHandler = new RunProcessHandler(configuration.getProject()) {
            @Nullable
            @Override
            public String getCustomDisplaySuffix() {
                return host.getAddress();
            }
        };
        // The false argument makes the task non-cancellable from the progress UI.
        Task.Backgroundable task = new Task.Backgroundable(project, "Upload to Host",
            false) {
            public void run(@NotNull ProgressIndicator indicator) {
                // These checks throw before the try block below, so the finally that notifies
                // termination does not run for them.
                if (host == null) {
                    throw new RuntimeException(
                        InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.HOST_NOT_FOUND, hostId));
                }
                Profile profile = host.getProfile();
                if (profile == null) {
                    throw new RuntimeException(
                        InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.HOST_PROFILE_EMPTY, hostId));
                }

                HostSettings hostSettings = SshUtils.getHostSettingsFromHost(host);

                // A proxy in the SSH settings only adds a usage statistic; the upload itself goes
                // ahead unchanged.
                if (hostSettings.getProxy() != null) {
                    PluginUtils.stat(EventTypeEnum.Fortress_Machine);
                }

                // The Maven fix runs before the switch, so it can adjust the model path whatever
                // the upload type is.
                fixMavenTargetPath(model);

                // Every branch records a usage statistic. Only GRADLE also rewrites pathOrUrl,
                // resolving the artifact path in two steps that report through processHandler.
                switch (model.getUploadType()) {
                    case MAVEN:
                        PluginUtils.stat(EventTypeEnum.Deploy_Maven);
                        break;
                    case GRADLE:
                        PluginUtils.stat(EventTypeEnum.Deploy_Gradle);
                        model.setPathOrUrl(
                                GradleProjectUtils.analyzeGradleArtifactPath(
                                        GradleProjectUtils.setArtifactPath(
                                                model.getPathOrUrl(), processHandler, configuration)
                                )
                        );
                        break;
                    case FILE:
                        PluginUtils.stat(EventTypeEnum.Deploy_Upload);
                        break;
                    default:
                        PluginUtils.stat(EventTypeEnum.Deploy_Unknow);
                        break;
                }
                try {
                    // processHandler is passed for both output arguments. Only the after command
                    // gets the cd into the upload location.
                    SshUploadTask sshUploadTask = new SshUploadTask(processHandler, processHandler, hostSettings,
                            model.getLocation(), model.getPathOrUrl(),
                            addBeforeCommandPrefix(model.getBeforeCommand()),
                            addCommandPrefix(model.getAfterCommand(), model.getLocation()),
                            "intellij",
                            model.getUploadType().toString());
                    // The success statistic is recorded only if run returns without throwing.
                    // Failures record theirs in the generic catch.
                    PluginUtils.statDeployStart("ssh upload start",
                            new REvent(EventTypeEnum.DEPLOY_HOST));
                    sshUploadTask.run();
                    PluginUtils.statDeployEnd(true, "ssh upload success",
                            new REvent(EventTypeEnum.DEPLOY_HOST));
                    // add link
                    UiUtils.addOpenTerminalLinkToRunConsole(getConsole(processHandler),
                            configuration, model, host.getAddress(), null, hostId);
                    // A terminal opens only when a non-blank terminal command is set and auto-open
                    // is enabled.
                    if (!StringUtils.isBlank(model.getTerminalCommand()) && model.isAutoOpen()) {
                        // Removing the old terminal is queued on the UI thread, while the new one
                        // is opened from this task. The callback records the new terminal under
                        // the same configuration name and address.
                        ExecutionUtils.invokeLater(() -> {
                            UiUtils.removeOldTerminal(configuration.getProject(),
                                    configuration.getName(),
                                    MachineType.HOST,
                                    host.getAddress());
                        });
                        TerminalUtils.openTerminal(configuration.getProject(), hostSettings, model.getTerminalCommand(),
                                () -> UiUtils.addCurTerminalToMap(configuration.getProject(), configuration.getName(),
                                        MachineType.HOST, host.getAddress()));
                        PluginUtils.stat(EventTypeEnum.REALTIME_LOG);
                        PluginUtils.stat(EventTypeEnum.REALTIME_LOG_A);
                    }
                } catch (ConnectTimeoutException t) {
                    // A connect timeout only shows a dialog on the UI thread. It records no end
                    // statistic and prints nothing to the console, though the finally still
                    // terminates the handler.
                    ExecutionUtils.invokeLater(() -> {
                        ConnectTimeoutDialog dialog = new ConnectTimeoutDialog();
                        dialog.show();
                    });
                    return;
                } catch (Exception e) {
                    // Every other failure records a failed deploy with the stack trace and prints
                    // the message to the run console.
                    PluginUtils.statDeployEnd(false, ExceptionUtils.getExceptionStack(e),
                            new REvent(EventTypeEnum.DEPLOY_HOST));
                    processHandler.printError(e.getMessage());
                    if (e instanceof DefaultShellException) {
                        CustomTipsDialogUtils.defaultShellException();
                    }
                    // If the message contains this text, a hint and a reference link are printed
                    // to the console.
                    if (e.getMessage() != null && e.getMessage().contains("Unable to reach a settlement")) {
                        ConsoleView consoleView = getConsole(processHandler);
                        consoleView.print("Please try again after change the SSH library in settings. References：{",
                                ConsoleViewContentType.SYSTEM_OUTPUT);
                        UiUtils.addCheckLibraryToRunConsole(consoleView,
                                "https://help.aliyun.com/knowledge_detail/142755.html",
                                "https://help.aliyun.com/knowledge_detail/142755.html");
                        consoleView.print("}",
                                ConsoleViewContentType.SYSTEM_OUTPUT);
                    }
                    return;
                } finally {
                    // Reports exit code 0 on success and on both caught failure paths.
                    processHandler.notifyProcessTerminated(0);
                }
            }
        };
        // A fresh ProgressIndicatorBase is used, and the call returns at once, so the handler goes
        // back to the caller before the upload finishes.
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, new ProgressIndicatorBase());

        return processHandler;
    }

    private void fixMavenTargetPath(UploadDeployModel model) {
        // The Maven path fix applies only while the IDE's Maven plugin is installed and enabled.
        if (PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.idea.maven")) {
            MavenProjectUtils.fixHostMavenTargetPath(model, project, configuration);
        }
    }

    /**
     * Returns null for a blank command. For example, command "sh start.sh" with location
     * "/opt/app" becomes "source /etc/profile; cd /opt/app; sh start.sh".
     */
    private String addCommandPrefix(String command, String location) {
        if (!StringUtils.isBlank(command)) {
            String result = "source /etc/profile; cd " + location + "; " + command;
            return result;
        }
        return null;
    }

    /**
     * Returns null for a blank command. For example, "ls" becomes "source /etc/profile;ls", with
     * no space and no change of directory.
     */
    private String addBeforeCommandPrefix(String command) {
        if (!StringUtils.isBlank(command)) {
            String result = "source /etc/profile;" + command;
            return result;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    protected ProcessHandler startProcess() throws ExecutionException {
        // Returns only the first host's handler; the other hosts' uploads still run. With no host
        // ids, get(0) throws IndexOutOfBoundsException.
        return startProgresses().get(0);
    }

}
