/*
 * Starts an external process and talks JSON-RPC to it over its stdin and stdout. The command line
 * is the fixed commands followed by the stdio transport arguments. An lsp4j Launcher joins the
 * local LanguageClientImpl to a remote LanguageServer proxy over those pipes, while a daemon
 * thread drains stderr into the log. connect must succeed before getServer returns non-null.
 * isSessionOpen follows the liveness of the started process, and closeSession destroys it.
 */
package com.tordenix.intellij.cosy.core.pipe;

import com.tordenix.intellij.cosy.core.lsp.LanguageClientImpl;
import com.tordenix.intellij.cosy.core.lsp.LanguageConnectClient;
import com.tordenix.intellij.cosy.core.lsp.model.LanguageClient;
import com.tordenix.intellij.cosy.core.lsp.model.LanguageServer;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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

    /**
     * Stays null until connect finishes wiring the launcher; it is not cleared by closeSession.
     */
    private LanguageServer server;
    private final LanguageClient client;
    private final Project project;
    private final File homeDir;
    private final String workDir;
    /**
     * Volatile so that isSessionOpen and closeSession called on other threads see the process
     * stored by connect.
     */
    private volatile Process process;
    /**
     * Leading part of the command line, executable first, to which the stdio arguments are
     * appended.
     */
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
        // Saved so that the finally block puts back the caller's context classloader after the
        // launcher setup.
        ClassLoader originalClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            // 获取额外的启动命令
            String[] extraPipeCommands = getExtraPipeCommands(this.project, this.homeDir, this.workDir);
            // 将固定的启动命令和额外的启动命令做拼接
            String[] fullCommands = buildFullCommands(extraPipeCommands);

            ProcessBuilder processBuilder = new ProcessBuilder(fullCommands);
            Process process = processBuilder.start();
            // Stored before the streams are wired, so isSessionOpen can report true briefly while
            // server is still null.
            this.process = process;
            InputStream inputStream = process.getInputStream();
            OutputStream outputStream = process.getOutputStream();
            // Stderr is read on its own thread; an unread stderr pipe can fill and block the child
            // process.
            monitorLingmaProcessStdError(process.getErrorStream());
            Launcher<LanguageServer> launcher = Launcher.createLauncher(client, LanguageServer.class, inputStream, outputStream);
            // Starts the background reader of the process stdout; requests through the proxy only
            // get answers once this runs.
            launcher.startListening();
            this.server = launcher.getRemoteProxy();
            log.info(String.format("Cosy pipe startup succeed, cost %d ms", System.currentTimeMillis() - connectSt));
        } catch (Exception e) {
            log.error("Create Process encountered IO Exception", e);
            throw new IOException("Create Process encountered IO Exception");
        } finally {
            // Reset the context classloader
            Thread.currentThread().setContextClassLoader(originalClassLoader);
        }

    }

    /**
     * For workDir "/w" this yields --transportType stdio --workDir /w.
     */
    private String @NotNull [] getExtraPipeCommands(Project project, File homeDir, String workDir) {
        String[] pipeCommands = new String[]{"--transportType", "stdio", "--workDir", workDir};
        return pipeCommands;
    }


    /**
     * With commands ["bin", "-x"] the result is bin -x --transportType stdio --workDir /w, keeping
     * the executable in first position.
     */
    private String[] buildFullCommands(String[] extraCommands) {
        List<String> commands = new ArrayList<>();
        commands.addAll(Arrays.asList(this.commands));
        commands.addAll(Arrays.asList(extraCommands));
        return commands.toArray(new String[0]);
    }


    @Override
    public boolean isSessionOpen() {
        // False before connect, and false again once the started process has exited.
        return this.process != null && this.process.isAlive();
    }

    @Override
    public void closeSession() {
        if (this.process != null) {
            // Only requests termination; the process and server fields stay set, and isSessionOpen
            // turns false when the process actually exits.
            this.process.destroy();
        }
    }

    @Override
    public LanguageServer getServer() {
        return server;
    }

    public LanguageClient getClient() {
        return client;
    }

    private void monitorLingmaProcessStdError(InputStream errorStream) {
        Thread t = new Thread(() -> {
            try {
                if (errorStream != null) {
                    // Decodes stderr as GBK on Windows and UTF-8 elsewhere.
                    String charset = SystemInfo.isWindows ? "GBK" : "utf-8";
                    // Blocks until the process closes stderr, so all output is logged once, joined
                    // by newlines, rather than line by line.
                    List<String> lines = IOUtils.readLines(errorStream, charset);
                    String stderrMessage = StringUtils.join(lines, "\n");
                    stderrMessage = StringUtils.trimToEmpty(stderrMessage);
                    if (StringUtils.isNotBlank(stderrMessage)) {
                        log.error("read pipe client stderr output: " + stderrMessage);
                    }
                }
            } catch (IOException e) {
                log.error("read pipe client stderr output error", e);
            }

        });
        // Daemon, so this reader never keeps the JVM alive.
        t.setDaemon(true);
        t.start();
    }
}
