/*
 * Starts a local port forward through a configured proxy profile so a debugger can attach to a
 * cloud host, and reports the outcome in a console. The constructor resolves the proxy profile,
 * picks a free local port and launches the forwarding process, recording success or failure and
 * building a localhost connection to that port. getRemoteConnection hands out that connection and
 * also creates the console, which execute then wires to a process handler before printing either
 * the port mapping or a failure line. notifyExit forcibly stops the forwarding process if one was
 * started successfully.
 */
package com.tordenix.intellij.runner.edas.debug;

import com.tordenix.intellij.config.EdasStore;
import com.tordenix.intellij.model.edas.EdasRemoteDebugModel;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.config.EdasProxyProfile;
import com.tordenix.intellij.service.edas.registry.PortManager;
import com.tordenix.intellij.service.edas.registry.cloud.EtransManager;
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

  /**
   * Volatile so writes here are visible across threads without locking.
   */
  private volatile Process etransProcess;
  /**
   * True only when the forwarding process came back non-null; execute and notifyExit both branch
   * on it.
   */
  private volatile boolean success = false;

  /**
   * Created in getRemoteConnection, not the constructor; execute dereferences it, so
   * getRemoteConnection has to be called first.
   */
  private ConsoleViewImpl consoleView;
  private final AnsiEscapeDecoder myAnsiEscapeDecoder = new AnsiEscapeDecoder();

  /**
   * Set once in the constructor to the chosen forward port; the remote connection targets
   * localhost at this port.
   */
  private volatile int localPort;

  public int getLocalPort() {
    return localPort;
  }

  public EdasRemoteDebugState(Project project, EdasRemoteDebugRunConfiguration configuration) {
    this.project = project;
    this.configuration = configuration;
    try {
      // The cast assumes the deploy model is a remote-debug model; any other type throws
      // ClassCastException, caught below, leaving remoteConnection null.
      EdasRemoteDebugModel debugModel = (EdasRemoteDebugModel) configuration.getDeployModel();
      String proxyProfileId = debugModel.getProxyProfileId();

      EdasStore sub = ServiceManager.getService(EdasStore.class);
      EdasPreferenceModel preferenceModel = sub.getModel();
      EdasProxyProfile proxyProfile = preferenceModel.getProxyProfileById(proxyProfileId);

      // A missing profile aborts setup through the catch block, so no port is picked, no process
      // is started and remoteConnection stays null.
      if (proxyProfile == null) {
        throw new RuntimeException("ProxyProfile is null");
      }

      // A free port in 9000 to 9999, e.g. 9123; the debugger connects to this local end rather
      // than to the cloud host directly.
      localPort = PortManager.getAvailablePort(9000, 9999);
      // Forwards localhost at localPort to the model's host and port through the proxy; a null
      // return means the forward could not be started.
      etransProcess =
          EtransManager.localForward(
              project.getName(),
              configuration.getName(),
              proxyProfile,
              localPort,
              debugModel.getHost(),
              debugModel.getPort());
      if (etransProcess == null) {
        success = false;

        // Keep going so that execute() can report the failure in the console
        StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
        JBPopupFactory.getInstance()
            .createHtmlTextBalloonBuilder(
                "Failed to connect by proxy, please check proxy if available",
                MessageType.ERROR,
                null)
            .setFadeoutTime(7500)
            .createBalloon()
            .show(RelativePoint.getCenterOf(statusBar.getComponent()), Balloon.Position.above);
      } else {
        success = true;
      }

      // Socket transport in attach (non-listening) mode; built even when forwarding failed, so the
      // debugger still gets a connection and execute can print the failure.
      remoteConnection = new RemoteConnection(true, "localhost", String.valueOf(localPort), false);
    } catch (Exception e) {
      StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
      JBPopupFactory.getInstance()
          .createHtmlTextBalloonBuilder(
              "Failed to connect by proxy, please check proxy if available",
              MessageType.ERROR,
              null)
          .setFadeoutTime(7500)
          .createBalloon()
          .show(RelativePoint.getCenterOf(statusBar.getComponent()), Balloon.Position.above);

      e.printStackTrace();
    }
  }

  @Override
  public ExecutionResult execute(Executor executor, @NotNull ProgramRunner runner)
      throws ExecutionException {
    EdasRemoteDebugProcessHandler processHandler =
        new EdasRemoteDebugProcessHandler(project, this);

    // Attaching before notifyTextAvailable lets the message below reach the console.
    consoleView.attachToProcess(processHandler);

    if (success) {
      EdasRemoteDebugModel debugModel = (EdasRemoteDebugModel) configuration.getDeployModel();
      // With localPort 9123 and a model whose host is h and port is 5005, this prints "Local port
      // 9123 is mapped to h:5005 in cloud by proxy."
      String mappingMsg =
          String.format(
              "Local port %d is mapped to %s:%d in cloud by proxy.\n",
              localPort, debugModel.getHost(), debugModel.getPort());
      processHandler.notifyTextAvailable(mappingMsg, ProcessOutputTypes.STDOUT);
    } else {
      processHandler.notifyTextAvailable(
          "Failed to connect, please check proxy if availabe", ProcessOutputTypes.STDOUT);
    }

    return new DefaultExecutionResult(consoleView, processHandler);
  }

  @Override
  public RemoteConnection getRemoteConnection() {
    // A fresh console on each call; execute uses whichever one was created last.
    consoleView = new ConsoleViewImpl(project, false);

    return remoteConnection;
  }

  public void notifyExit() {
    // Only a process started by a successful forward is destroyed; clearing the field makes
    // repeated calls do nothing.
    if (success && etransProcess != null) {
      etransProcess.destroyForcibly();
      etransProcess = null;
    }
  }
}
