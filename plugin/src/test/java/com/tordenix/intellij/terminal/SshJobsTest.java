package com.tordenix.intellij.terminal;

import com.tordenix.intellij.HostLog;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.standin.ProjectManagerImpl;
import com.intellij.ui.content.Content;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.IConnection;
import com.tordenix.commons.ssh.IConnectionManager;
import com.tordenix.commons.ssh.LoopbackSshd;
import com.tordenix.commons.ssh.WebSocketSettings;
import com.tordenix.intellij.project.hotreload.model.HotReloadSession;
import com.tordenix.intellij.util.TerminalUtils;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.jetbrains.plugins.terminal.TerminalView;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs T25 and T15 over Debian's sshd on the loopback address: the SSH terminal runs its first command on the host;
 * the websocket terminal sends what is typed and shows what comes back; hot reload uploads its diagnostic tool pack
 * to the host, unpacks and starts it on the chosen Java process, and stops with its own message since the stand-in
 * tool attaches to none.
 */
class SshJobsTest {
    static LoopbackSshd sshd;
    static Project project;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", Files.createTempDirectory("host-config").toString());
        Assumptions.assumeTrue(LoopbackSshd.available(), "sshd is not installed");
        sshd = new LoopbackSshd(Files.createTempDirectory("sshd"));
        project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("ssh-jobs"));
    }

    @AfterAll
    static void stop() {
        if (sshd != null) sshd.close();
    }

    private static HostSettings host() {
        return new HostSettings(sshd.user, null, "127.0.0.1", sshd.port, sshd.privateKey, null);
    }

    @Test
    void sshTerminalRunsItsFirstCommandOnTheHost() throws Exception {
        TerminalUtils.openTerminal(project, host(), "echo on-host-$((6*7))", null);
        assertTrue(awaitTerminal("on-host-42"));
    }

    @Test
    void websocketTerminalSendsWhatIsTypedAndShowsTheAnswer() throws Exception {
        WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                JSONObject in = new JSONObject(message);
                if ("stdin".equals(in.getString("operation"))) {
                    conn.send(new JSONObject().put("operation", "stdout").put("data", "pod ran " + in.getString("data").trim()).toString());
                }
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
            }
        };
        server.start();
        try {
            long end = System.currentTimeMillis() + 10_000;
            while (server.getPort() == 0 && System.currentTimeMillis() < end) Thread.sleep(50);
            TerminalUtils.openWebSocketTerminal(project, "pod", new WebSocketSettings("ws://127.0.0.1:" + server.getPort() + "/", true),
                    "hostname", null, null);
            assertTrue(awaitTerminal("pod ran hostname"));
        } finally {
            server.stop();
        }
    }

    @Test
    void hotReloadStartsItsToolOnTheHostAndStopsAtTheAttach() throws Exception {
        HostLog log = HostLog.open();
        List<String> logged = log.messages;
        try {
            IConnection connection = IConnectionManager.defaultManager().makeConnection(host());
            connection.connect();
            // what the target chooser sets on OK: the connection and the process (user, pid, command) picked on the host
            String pid = String.valueOf(ProcessHandle.current().pid());
            HotReloadSession.setConnection(connection);
            HotReloadSession.INSTANCE.setTargetPID(pid);
            HotReloadSession.INSTANCE.setTargetProcessInfo(sshd.user + " " + pid + " java");
            HotReloadSession.connectTarget(project, host());

            assertTrue(new File("/tmp/hot-reload/arthas-pack/arthas-boot.jar").isFile());
            assertTrue(logged.stream().anyMatch(m -> m.contains("热部署连接失败")), logged.toString());
            assertFalse(HotReloadSession.INSTANCE.isConnected());
        } finally {
            log.close();
        }
    }

    private static boolean awaitTerminal(String text) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow(TerminalView.TOOL_WINDOW_ID);
            if (window != null) {
                for (Content content : window.getContentManager().getContents()) {
                    if (TerminalView.getWidgetByContent(content).getTerminalTextBuffer().getScreenLines().contains(text)) return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }
}
