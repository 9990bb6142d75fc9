/*
 * Exercises the plugin's SSH features against an sshd started on the loopback address for this
 * class, skipping every test when sshd is not available. One project, opened once, hosts the
 * terminal tests, and awaitTerminal polls its terminal tool window's screen text for an expected
 * line. Settings pages and dialogs are driven through private fields and methods reached by
 * reflection, doing what a user's clicks and typing would. Hot reload opens its own project per
 * test, compiles and starts a small looping Java program, connects the session to it and checks
 * its output after the changed source is reloaded.
 */
package com.tordenix.intellij.terminal;

import com.tordenix.intellij.HostLog;
import com.tordenix.intellij.ToolkitJobs;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.standin.ActionManagerImpl;
import com.intellij.standin.ProjectManagerImpl;
import com.intellij.standin.SettingsDialog;
import com.intellij.ui.content.Content;
import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.model.Profile;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.IConnection;
import com.tordenix.commons.ssh.IConnectionManager;
import com.tordenix.commons.ssh.LoopbackSshd;
import com.tordenix.commons.ssh.SshUtils;
import com.tordenix.commons.ssh.WebSocketSettings;
import com.tordenix.intellij.arthas.ArthasUtils;
import com.tordenix.intellij.model.Machine;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.project.observer.service.ObserverClient;
import com.tordenix.intellij.project.observer.service.ObserverLifecycleManager;
import com.tordenix.intellij.project.observer.window.dialog.ChooseProcessDialog;
import com.tordenix.intellij.project.hotreload.model.HotReloadSession;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.util.TerminalUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.tab.HostContent;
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
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import javax.tools.ToolProvider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs T25 and T15 over Debian's sshd on the loopback address: the SSH terminal runs its first command on the host;
 * the websocket terminal sends what is typed and shows what comes back; hot reload uploads its diagnostic tool pack
 * to the host, unpacks it, loads it into the chosen Java process and reloads a changed method body into it, also from a Maven project never built. A profile saved on the SSH settings page (its key file) logs in to the host. The remote
 * diagnostic installs the bundled tool on this machine, copies it to the host and starts it there. App Observer on the
 * selected host lists its Java processes; observing one starts the in-process server (port 1813, or the app-observer
 * server already there) and lists the debuggee its agent registers.
 */
class SshJobsTest {
    /**
     * Started once in start() and closed in stop(); it stays null when the assumption skips the
     * class, which is why stop() checks it.
     */
    static LoopbackSshd sshd;
    /**
     * Shared by the terminal and settings tests; hot reload opens its own project, but
     * awaitTerminal always reads this one's terminal window.
     */
    static Project project;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", Files.createTempDirectory("host-config").toString());
        // A temporary home keeps whatever the code under test writes below user.home out of the
        // real one.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        // Checked after the properties are set but before the server starts: without sshd every
        // test in the class is skipped and sshd stays null.
        Assumptions.assumeTrue(LoopbackSshd.available(), "sshd is not installed");
        sshd = new LoopbackSshd(Files.createTempDirectory("sshd"));
        project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("ssh-jobs"));
    }

    @AfterAll
    static void stop() {
        if (sshd != null) sshd.close();
    }

    private static HostSettings host() {
        // Key-based settings for the loopback server: its user, port and private key on 127.0.0.1.
        return new HostSettings(sshd.user, null, "127.0.0.1", sshd.port, sshd.privateKey, null);
    }

    @Test
    void aProfileSavedOnTheSshPageLogsInWithItsKeyFile() throws Exception {
        SettingsDialog.Page page = SettingsDialog.pages(project).stream().filter(p -> p.toString().equals("SSH Profile"))
                .findFirst().orElseThrow();
        // The page's component is asked for before its configurable is read, as a settings dialog
        // does when showing a page.
        page.component();
        Object ssh = page.configurable();
        ((JButton) field(ssh, "addProfileButton")).doClick();
        ((JComboBox<?>) field(ssh, "methodComboBox")).setSelectedIndex(1);
        // type() also fires a key release, since the page reads what it sees through its key
        // listeners.
        type((JTextField) field(ssh, "usernameTextField"), sshd.user);
        type((JTextField) field(ssh, "identityFileTextField"), sshd.privateKey);
        // apply must report success, which saves the profile that the profile service lists below.
        assertTrue(SettingsDialog.apply(List.of(page)));

        Host host = new Host();
        host.setAddress("127.0.0.1");
        host.setPort(sshd.port);
        // get(0) expects the profile just saved to be first in the list.
        host.setProfile(ServiceManager.getService(PersistService.class).getProfileService().list().get(0));
        IConnection connection = IConnectionManager.defaultManager().makeConnection(SshUtils.getHostSettingsFromHost(host));
        try {
            // The echo's output, trailing newline included, shows that the connection built from
            // the saved profile logged in and ran a command.
            assertEquals("by key\n", connection.execute("echo by key"));
        } finally {
            connection.close();
        }
    }

    @Test
    void remoteDiagnosticInstallsTheBundledToolAndStartsItOnTheHost() throws Exception {
        // The expected line is the tool's own message when it finds no process to attach to, which
        // can only appear once it was installed, copied and started on the host.
        ArthasUtils.openRemoteArthasTerminal(project, host(), null);
        assertTrue(awaitTerminal("The stand-in diagnostic tool attaches to no process."));
    }

    @Test
    void appObserverObservesAJavaProcessOfTheSelectedHost() throws Exception {
        // A program that only sleeps for two minutes, long enough to stay listed as a process
        // while the test runs.
        Path idle = Files.writeString(Files.createTempDirectory("observed").resolve("Idle.java"),
                "class Idle { public static void main(String[] a) throws Exception { Thread.sleep(120_000); } }");
        // a process started with the observer's agent: the option is on its command line
        java.lang.Process app = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(), idle.toString(),
                "-agentpath:/tmp/cdbg_java_agent.so").start();
        // The log is closed by try-with-resources, while the finally still destroys the sleeping
        // process whether or not an assertion fails.
        try (HostLog log = HostLog.open()) {
            Profile profile = new Profile();
            profile.setName("observed");
            profile.setUser(sshd.user);
            profile.setPrivateKey(sshd.privateKey);
            Host saved = new Host();
            saved.setAddress("127.0.0.1");
            saved.setPort(sshd.port);
            saved.setProfile(profile);
            // Saved as a plain host so the host-list query filtered by MachineType.HOST below
            // finds it.
            saved.setHostType(MachineType.HOST.id);
            ServiceManager.getService(PersistService.class).getHostService().add(saved);
            ToolWindowManager.getInstance(project).getToolWindow("Alibaba Cloud View").show(null);
            HostContent hosts = UiUtils.getContent(HostContent.class, project);
            // With no row selected yet the tip logs its first message; after a row is selected the
            // same call must log a different one.
            hosts.showObserverTip();
            assertTrue(log.messages.stream().anyMatch(m -> m.contains("请先在列表中选中要观测的主机")), log.messages.toString());

            JTable table = (JTable) field(hosts, "table");
            // The host table fills asynchronously, so its first row is awaited for up to 10
            // seconds before it is selected.
            long end = System.currentTimeMillis() + 10_000;
            while (table.getRowCount() == 0 && System.currentTimeMillis() < end) Thread.sleep(100);
            table.setRowSelectionInterval(0, 0);
            hosts.showObserverTip();
            assertTrue(log.messages.stream().anyMatch(m -> m.contains("\"选择进程\"")), log.messages.toString());

            // the chooser's OK on the process, as the shown dialog takes it
            ChooseProcessDialog chooser = new ChooseProcessDialog(project, new Machine(ServiceManager.getService(PersistService.class)
                    .getHostService().list(MachineType.HOST.id, 1, 10, 0, "127.0.0.1").get(0)));
            JComboBox<?> processes = (JComboBox<?>) field(chooser, "processCombo");
            SwingUtilities.invokeAndWait(() -> { }); // the chooser lists the host's processes on the event thread
            // Picks the entry whose command holds the temporary source path, which singles out the
            // sleeping program among the host's processes; if none matches, the combo keeps its
            // current selection.
            for (int i = 0; i < processes.getItemCount(); i++) {
                if (((com.tordenix.intellij.model.Process) processes.getItemAt(i)).getCommand().contains(idle.toString())) processes.setSelectedIndex(i);
            }
            // doOKAction is not public, so reflection calls it directly, doing what OK does
            // without the dialog ever being shown.
            Method ok = ChooseProcessDialog.class.getDeclaredMethod("doOKAction");
            ok.setAccessible(true);
            ok.invoke(chooser);
            ObserverLifecycleManager observer = ObserverLifecycleManager.getInstance();
            // The OK action must have added the loopback host to the observer's machine service.
            assertTrue(observer.getMachineService().contain("127.0.0.1"));

            // the agent in the process registers it with the local server; the client lists it and observes it
            String debuggee = "{\"debuggee\":{\"project\":\"Idle\",\"uniquifier\":\"" + app.pid() + "\",\"isInactive\":false}}";
            // The JSON carries what the agent would send, the project name and the process id as
            // uniquifier, posted to the register endpoint of the local server on port 1813.
            HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:1813/v2/controller/debuggees/register"))
                    .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(debuggee)).build(),
                    HttpResponse.BodyHandlers.ofString());
            // Registration reaches the observer asynchronously, so the current debuggee is polled
            // for, every 200 ms for up to 20 seconds.
            end = System.currentTimeMillis() + 20_000;
            while (observer.getCurrentDebuggee() == null && System.currentTimeMillis() < end) Thread.sleep(200);
            assertTrue(new ObserverClient().listDebuggees().getDebuggees().stream().anyMatch(d -> String.valueOf(app.pid()).equals(d.getUniquifier())));
            assertFalse(observer.getCurrentDebuggee() == null);
            observer.stop();
        } finally {
            // Destroyed even on failure so the two-minute sleeper does not outlive the test.
            app.destroy();
        }
    }

    /**
     * Reads a private field by name from the object's own class; getDeclaredField does not search
     * superclasses, so a field declared in one throws NoSuchFieldException.
     */
    private static Object field(Object page, String name) throws Exception {
        Field f = page.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(page);
    }

    /** Types the text as the page sees it: the field's text, then a key released. */
    private static void type(JTextField field, String text) {
        field.setText(text);
        // A release of the End key with no character: the listeners only learn that a key went up,
        // while the text is already in place.
        KeyEvent released = new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED);
        // Calls each listener directly instead of dispatching the event, so it runs on the calling
        // thread regardless of focus.
        for (KeyListener listener : field.getKeyListeners()) listener.keyReleased(released);
    }

    @Test
    void sshTerminalRunsItsFirstCommandOnTheHost() throws Exception {
        // The shell expands $((6*7)) on the host, so on-host-42 can only appear if the command
        // really ran in a shell there, not if the typed text were merely echoed.
        TerminalUtils.openTerminal(project, host(), "echo on-host-$((6*7))", null);
        assertTrue(awaitTerminal("on-host-42"));
    }

    @Test
    void websocketTerminalSendsWhatIsTypedAndShowsTheAnswer() throws Exception {
        // Port 0 lets the system choose a free port; getPort() reports the real one once the
        // server has bound.
        WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                // Each message is JSON; only stdin operations are answered, with stdout data that
                // prefixes the trimmed input, so hostname typed comes back as pod ran hostname.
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
            // hostname is expected to reach the server as stdin, and the server's answer to appear
            // on the terminal screen, which checks both directions.
            TerminalUtils.openWebSocketTerminal(project, "pod", new WebSocketSettings("ws://127.0.0.1:" + server.getPort() + "/", true),
                    "hostname", null, null);
            assertTrue(awaitTerminal("pod ran hostname"));
        } finally {
            // Stopped in finally so the listening port is released even when the terminal check
            // fails.
            server.stop();
        }
    }

    @Test
    void hotReloadReloadsAChangedMethodIntoAJavaProcessOnTheHost() throws Exception {
        Path folder = Files.createTempDirectory("hot-reload");
        // The classes go into the project's own target/classes, where a built project keeps them.
        hotReload(folder, Files.createDirectories(folder.resolve("target/classes")), "\"hello v1\"");
    }

    @Test
    void hotReloadCompilesTheChangedClassOfANeverBuiltMavenProjectWithTheClassItCalls() throws Exception {
        Path folder = Files.createTempDirectory("hot-reload");
        Files.writeString(folder.resolve("pom.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>demo</groupId>"
                + "<artifactId>demo</artifactId><version>1</version></project>");
        Files.writeString(Files.createDirectories(folder.resolve("src/main/java/demo")).resolve("Words.java"),
                "package demo; class Words { static String hello() { return \"hello\"; } }");
        // the program runs from classes built elsewhere: the project's own target/ was never made
        hotReload(folder, Files.createTempDirectory("deployed"), "Words.hello() + \" v1\"");
    }

    /** A project whose class runs on the host, printing what its method returns (the expression given, "hello v1"). */
    private static void hotReload(Path folder, Path classes, String v1) throws Exception {
        Path source = Files.createDirectories(folder.resolve("src/main/java/demo")).resolve("Greeter.java");
        // greet() returns the given expression and main prints it every 200 ms forever, so a
        // reloaded body shows up as new lines in the output file.
        String greeter = "package demo; public class Greeter { static String greet() { return " + v1 + "; }"
                + " public static void main(String[] a) throws Exception { while (true) { System.out.println(greet()); Thread.sleep(200); } } }";
        Files.writeString(source, greeter);
        // -sourcepath lets javac find classes the source refers to, such as Words in the second
        // test; a result of 0 means compilation succeeded.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(),
                "-sourcepath", folder.resolve("src/main/java").toString(), source.toString()));
        Path out = folder.resolve("out.log");
        // Started with the same java executable as this test, with its output redirected to the
        // file that the final wait reads.
        java.lang.Process app = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(), "-cp", classes.toString(), "demo.Greeter")
                .redirectOutput(out.toFile()).start();
        // The project is opened on the folder holding src/main/java, so the action's file lies
        // inside it.
        Project reloaded = ProjectManagerImpl.getInstanceImpl().openProject(folder);
        try {
            // File.delete returns false without throwing when no pack is there.
            new File("/tmp/hot-reload/arthas-pack.tar.gz").delete(); // the host keeps the pack it was sent: send this build's
            IConnection connection = IConnectionManager.defaultManager().makeConnection(host());
            connection.connect();
            // what the target chooser sets on OK: the connection and the process (user, pid, command) picked on the host
            HotReloadSession.setConnection(connection);
            HotReloadSession.INSTANCE.setTargetPID(String.valueOf(app.pid()));
            HotReloadSession.INSTANCE.setTargetProcessInfo(sshd.user + " " + app.pid() + " java demo.Greeter");
            // Uses the connection, pid and process line set just above, as the chooser would leave
            // them.
            HotReloadSession.connectTarget(reloaded, host());
            assertTrue(HotReloadSession.INSTANCE.isConnected());

            // the method body changed in the editor's file; the hot reload compiles it and reloads it into the process
            Files.writeString(source, greeter.replace("v1", "v2"));
            // The file is looked up after the write so the action's context holds the edited
            // source.
            PsiFile file = PsiManager.getInstance(reloaded).findFile(LocalFileSystem.getInstance().findFileByPath(source.toString()));
            // The data context carries the project and the PSI file under the keys the action
            // reads, as the editor would supply them.
            ActionManagerImpl.perform(ActionManager.getInstance().getAction("com.tordenix.intellij.project.hotreload.HotReloadAction"),
                    SimpleDataContext.getSimpleContext(Map.of("project", reloaded, "psi.File", file), null), "test", null);
            // Passes once the output file ends with a hello v2 line, which shows that the running
            // process executes the new body without a restart.
            ToolkitJobs.waitFor(() -> {
                try {
                    return Files.readString(out).endsWith("hello v2\n");
                } catch (IOException e) {
                    return false;
                }
            });
            HotReloadSession.disConnect();
        } finally {
            app.destroy();
        }
    }

    /**
     * Polls every 100 ms for up to 20 seconds across all terminal tabs of the shared project and
     * returns false on timeout, so the caller's assertTrue fails instead of hanging.
     */
    private static boolean awaitTerminal(String text) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow(TerminalView.TOOL_WINDOW_ID);
            // The terminal window may not exist until the first terminal opens, hence the null
            // check before its contents are read.
            if (window != null) {
                for (Content content : window.getContentManager().getContents()) {
                    // A substring test over the screen text, so the expected text may sit anywhere
                    // on the screen.
                    if (TerminalView.getWidgetByContent(content).getTerminalTextBuffer().getScreenLines().contains(text)) return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }
}
