package com.tordenix.intellij.runner.edas.debug;

import com.tordenix.intellij.config.EdasStore;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.edas.EdasRemoteDebugModel;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.config.EdasProxyProfile;
import com.tordenix.intellij.service.edas.registry.PortManager;
import com.tordenix.intellij.service.edas.registry.cloud.EtransManager;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RemoteConnection;
import com.intellij.execution.configurations.RemoteState;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.AnsiEscapeDecoder;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.ui.awt.RelativePoint;
import com.sun.istack.NotNull;

public class EdasRemoteDebugState implements RemoteState {

    private final Project project;

    private final EdasRemoteDebugRunConfiguration configuration;
    private RemoteConnection remoteConnection;
    private volatile Process etransProcess;

    /**
     * True only when the forwarding process actually started; execute picks its console message
     * from this flag and notifyExit uses it to decide whether to kill the process.
     */
    private volatile boolean success = false;

    private ConsoleViewImpl consoleView;

    private final AnsiEscapeDecoder myAnsiEscapeDecoder = new AnsiEscapeDecoder();

    /**
     * Set by the constructor to a free port between 9000 and 9999; it stays 0 if construction
     * fails before the port is chosen.
     */
    private volatile int localPort;

    public int getLocalPort() {
        return localPort;
    }

    public EdasRemoteDebugState(Project project, EdasRemoteDebugRunConfiguration configuration) {
        this.project = project;
        this.configuration = configuration;

        // Every failure here, including a missing proxy profile, is caught below, so construction
        // never throws; remoteConnection then stays null if the failure happens before it is
        // built.
        try {
            report();

            EdasRemoteDebugModel debugModel = (EdasRemoteDebugModel) configuration.getDeployModel();
            String proxyProfileId = debugModel.getProxyProfileId();
            EdasStore edasStore = ServiceManager.getService(EdasStore.class);
            EdasPreferenceModel preferenceModel = edasStore.getModel();

            EdasProxyProfile proxyProfile = preferenceModel.getProxyProfileById(proxyProfileId);
            if (proxyProfile == null) {
                throw new RuntimeException("ProxyProfile is null");
            }

            localPort = PortManager.getAvailablePortForTcp(9000, 9999);
            etransProcess = EtransManager.localForward(project.getName(), configuration.getName(), proxyProfile,
                    localPort, debugModel.getHost(), debugModel.getPort());
            // A null process means forwarding did not start; the connection object is still
            // created below, but the balloon warns the user and success stays false.
            if (etransProcess == null) {
                success = false;
                final StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
                JBPopupFactory.getInstance()
                        .createHtmlTextBalloonBuilder("Failed to connect by proxy, please check proxy if available",
                                MessageType.ERROR, null)
                        .setFadeoutTime(7500)
                        .createBalloon()
                        .show(RelativePoint.getCenterOf(statusBar.getComponent()),
                                Balloon.Position.above);
            } else {
                success = true;
            }

            remoteConnection = new RemoteConnection(true, "127.0.0.1", String.valueOf(localPort), false);
        } catch (Exception e) {
            final StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
            JBPopupFactory.getInstance()
                    .createHtmlTextBalloonBuilder("Failed to connect by proxy, please check proxy if available",
                            MessageType.ERROR, null)
                    .setFadeoutTime(7500)
                    .createBalloon()
                    .show(RelativePoint.getCenterOf(statusBar.getComponent()),
                            Balloon.Position.above);
            e.printStackTrace();
        }

    }

    @Override
    public ExecutionResult execute(Executor executor, @NotNull ProgramRunner runner) throws ExecutionException {
        // consoleView is only set by getRemoteConnection, so calling execute first fails on a null
        // console.
        EdasRemoteDebugProcessHandler processHandler = new EdasRemoteDebugProcessHandler(project, this);
        consoleView.attachToProcess(processHandler);
        if (success) {
            EdasRemoteDebugModel debugModel = (EdasRemoteDebugModel) configuration.getDeployModel();
            String mappingMsg = String.format("Local port %d is mapped to %s:%d in cloud by proxy.\n",
                    localPort, debugModel.getHost(), debugModel.getPort());
            processHandler.notifyTextAvailable(mappingMsg, ProcessOutputTypes.STDOUT);
        } else {
            processHandler.notifyTextAvailable("Failed to connect, please check proxy if availabe", ProcessOutputTypes.STDOUT);
        }

        return new DefaultExecutionResult(consoleView, processHandler);
    }

    @Override
    public RemoteConnection getRemoteConnection() {
        // A new console is created on every call and replaces any earlier one.
        consoleView = new ConsoleViewImpl(project, false);

        return remoteConnection;
    }

    public void notifyExit() {
        // Clearing the field after the kill makes any repeated call a no-op.
        if (success && etransProcess != null) {
            etransProcess.destroyForcibly();
            etransProcess = null;
        }
    }

    private void report() {
        PluginUtils.stat(EventTypeEnum.EDAS_REMOTE_DEBUG);
    }
}
