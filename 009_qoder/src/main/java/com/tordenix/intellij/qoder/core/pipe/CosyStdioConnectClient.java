/*
 * Starts the language server as a child process and exchanges JSON-RPC with it over the process's
 * standard input and output through an LSP4J launcher. connect must run before getServer returns a
 * non-null proxy. isSessionOpen and closeSession act on the process started there, while a daemon
 * thread logs whatever the process writes to standard error.
 */
package com.tordenix.intellij.qoder.core.pipe;

import com.tordenix.intellij.cosy.core.lsp.LanguageClientImpl;
import com.tordenix.intellij.qoder.core.lsp.LanguageConnectClient;
import com.tordenix.intellij.qoder.core.lsp.model.LanguageClient;
import com.tordenix.intellij.qoder.core.lsp.model.LanguageServer;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.websocket.DeploymentException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.jetbrains.annotations.NotNull;

public class CosyStdioConnectClient implements LanguageConnectClient {

  private static final Logger log = Logger.getInstance(CosyStdioConnectClient.class);

  private LanguageServer server;

  private final LanguageClient client;

  private final Project project;

  private final File homeDir;

  private final String workDir;

  /**
   * Volatile because isSessionOpen and closeSession may read it from threads other than the one
   * that ran connect.
   */
  private volatile Process process;

  private final String[] commands;

  public CosyStdioConnectClient(Project project, File homeDir, String workDir, String[] commands) {
    this.project = project;
    this.homeDir = homeDir;
    this.client = new LanguageClientImpl(project);
    this.commands = commands;
    this.workDir = workDir;
  }

  @Override
  public void connect() throws DeploymentException, IOException {
    long connectSt = System.currentTimeMillis();
    ClassLoader originalClassLoader = Thread.currentThread().getContextClassLoader();
    try {
      String[] extraPipeCommands = getExtraPipeCommands(project, homeDir, workDir);
      String[] fullCommands = buildFullCommands(extraPipeCommands);
      ProcessBuilder builder = new ProcessBuilder(fullCommands);
      Process process = builder.start();
      // Stored before the launcher is wired, so closeSession can still stop the process if a later
      // step fails.
      this.process = process;
      // 创建 Launcher，然后建立通信 连接
      InputStream inputStream = process.getInputStream();
      OutputStream outputStream = process.getOutputStream();
      monitorLingmaProcessStdError(process.getErrorStream());
      Launcher<LanguageServer> launcher =
              Launcher.createLauncher(
                      client, LanguageServer.class, inputStream, outputStream);
      // startListening reads incoming messages on a background thread; the proxy obtained next
      // sends requests through the process's stdin.
      launcher.startListening();
      this.server = launcher.getRemoteProxy();
      log.info(
              String.format("Cosy pipe startup succeed, cost %d ms", System.currentTimeMillis() - connectSt));
    } catch (Exception e) {
      // Any failure, including a null command element rejected by ProcessBuilder, is logged and
      // rethrown as an IOException with a fixed message only.
      log.error("Create Process encountered IO Exception", e);
      throw new IOException("Create Process encountered IO Exception");
    } finally {
      // Restores the context class loader captured on entry, whether or not connecting succeeded.
      Thread.currentThread().setContextClassLoader(originalClassLoader);
    }
  }

  private @NotNull String[] getExtraPipeCommands(Project project, File homeDir, String workDir) {
    String[] extraPipeCommands = new String[] {
            "--transportType", "stdio",
            "--workDir", workDir
    };
    return extraPipeCommands;
  }

  /**
   * Example: commands {exe, --x} plus the extras give exe --x --transportType stdio --workDir
   * <workDir>, with the first element as the program to run.
   */
  private String[] buildFullCommands(String[] extraCommands) {
    List<String> commands = new ArrayList<>();
    commands.addAll(Arrays.asList(this.commands));
    commands.addAll(Arrays.asList(extraCommands));

    return commands.toArray(new String[0]);
  }

  @Override
  public boolean isSessionOpen() {
    // False before connect, and after the process has exited or been destroyed.
    return process != null && process.isAlive();
  }

  @Override
  public void closeSession() {
    if (process != null) {
      // destroy only requests termination and does not wait; server keeps its last proxy.
      process.destroy();
    }
  }

  @Override
  public LanguageServer getServer() {
    return this.server;
  }

  public LanguageClient getClient() {
    return this.client;
  }

  private void monitorLingmaProcessStdError(InputStream errorStream) {
    Thread t = new Thread(() -> {
      try {
        if (errorStream != null) {
          // readLines blocks until the stream ends, normally when the process exits, so all stderr
          // output is logged as one message then; reading also keeps the pipe drained.
          List<String> lines = IOUtils.readLines(errorStream, "utf-8");
          String stderrMessage = StringUtils.join(lines, "\n");
          stderrMessage = StringUtils.trimToEmpty(stderrMessage);
          if (StringUtils.isNotBlank(stderrMessage)) {
            log.error("read pipe client stderr output: " + stderrMessage);
          }
        }
      } catch (UncheckedIOException e) {
        log.error("read pipe client stderr output error",e);
      }
    });
    // A daemon thread, so this reader never keeps the JVM from exiting.
    t.setDaemon(true);
    t.start();
  }
}
