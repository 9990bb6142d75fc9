package com.tordenix.intellij.terminal;

import com.tordenix.intellij.HostLog;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.standin.ProjectManagerImpl;
import com.intellij.standin.SettingsDialog;
import com.intellij.ui.content.Content;
import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.IConnection;
import com.tordenix.commons.ssh.IConnectionManager;
import com.tordenix.commons.ssh.LoopbackSshd;
import com.tordenix.commons.ssh.SshUtils;
import com.tordenix.commons.ssh.WebSocketSettings;
import com.tordenix.intellij.project.hotreload.model.HotReloadSession;
import com.tordenix.intellij.service.PersistService;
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

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs T25 and T15 over Debian's sshd on the loopback address: the SSH terminal runs its first command on the host;
 * the websocket terminal sends what is typed and shows what comes back; hot reload uploads its diagnostic tool pack
 * to the host, unpacks and starts it on the chosen Java process, and stops with its own message since the stand-in
 * tool attaches to none. A profile saved on the SSH settings page (its key file) logs in to the host.
 */
class SshJobsTest {
    static LoopbackSshd sshd;
    static Project project;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", Files.createTempDirectory("host-config").toString());
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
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
    void aProfileSavedOnTheSshPageLogsInWithItsKeyFile() throws Exception {
        SettingsDialog.Page page = SettingsDialog.pages(project).stream().filter(p -> p.toString().equals("SSH Profile"))
                .findFirst().orElseThrow();
        page.component();
        Object ssh = page.configurable();
        ((JButton) field(ssh, "addProfileButton")).doClick();
        ((JComboBox<?>) field(ssh, "methodComboBox")).setSelectedIndex(1);
        type((JTextField) field(ssh, "usernameTextField"), sshd.user);
        type((JTextField) field(ssh, "identityFileTextField"), sshd.privateKey);
        assertTrue(SettingsDialog.apply(List.of(page)));

        Host host = new Host();
        host.setAddress("127.0.0.1");
        host.setPort(sshd.port);
        host.setProfile(ServiceManager.getService(PersistService.class).getProfileService().list().get(0));
        IConnection connection = IConnectionManager.defaultManager().makeConnection(SshUtils.getHostSettingsFromHost(host));
        try {
            assertEquals("by key\n", connection.execute("echo by key"));
        } finally {
            connection.close();
        }
    }

    private static Object field(Object page, String name) throws Exception {
        Field f = page.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(page);
    }

    /** Types the text as the page sees it: the field's text, then a key released. */
    private static void type(JTextField field, String text) {
        field.setText(text);
        KeyEvent released = new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener listener : field.getKeyListeners()) listener.keyReleased(released);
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
