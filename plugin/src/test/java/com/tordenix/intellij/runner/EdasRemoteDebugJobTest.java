/*
 * Runs only where LoopbackSshd reports sshd available; otherwise every test in the class is
 * skipped. Setup points user.home at a temp folder and links the tunnel program the toolkit looks
 * for there to a script. It also starts a local sshd and a JVM that waits for a debugger on a JDWP
 * port. The first test reads that port from the JVM's output, adds an SSH proxy profile to the
 * EDAS store and runs a remote debug configuration under the Debug executor. It waits for the
 * console to report the local port mapped to the JDWP port, then attaches through it. The second
 * test runs the diagnose command against the live sshd and against a port with nothing listening.
 */
package com.tordenix.intellij.runner;

import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.standin.ProjectManagerImpl;
import com.sun.jdi.Bootstrap;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.AttachingConnector;
import com.sun.jdi.connect.Connector;
import com.tordenix.commons.ssh.LoopbackSshd;
import com.tordenix.intellij.config.EdasStore;
import com.tordenix.intellij.model.edas.EdasEtransExecResultModel;
import com.tordenix.intellij.model.edas.EdasRemoteDebugModel;
import com.tordenix.intellij.model.edas.config.EdasProxyModel;
import com.tordenix.intellij.model.edas.config.EdasProxyProfile;
import com.tordenix.intellij.model.edas.config.EdasProxyType;
import com.tordenix.intellij.runner.edas.debug.EdasRemoteDebugConfigurationType;
import com.tordenix.intellij.runner.edas.debug.EdasRemoteDebugRunConfiguration;
import com.tordenix.intellij.service.edas.registry.cloud.EtransManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.SwingUtilities;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.tordenix.intellij.ToolkitJobs.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job T13: an EDAS remote debug configuration of the registered type, run under the Debug executor with an SSH proxy
 * profile kept in the EDAS store, opens its local port through the tunnel program found where the toolkit looks for it
 * (the stand-in, linked there) and sshd on the loopback address; a debugger attaches there to a JDWP process behind it.
 */
class EdasRemoteDebugJobTest {
    /**
     * Shared by both tests and closed in stop.
     */
    static LoopbackSshd sshd;
    /**
     * The debug target JVM. It stays suspended until a debugger attaches and then exits after
     * -version.
     */
    static Process target;

    @BeforeAll
    static void start(@TempDir Path tmp) throws Exception {
        // An assumption that fails in @BeforeAll skips every test in the class.
        Assumptions.assumeTrue(LoopbackSshd.available(), "sshd is not installed");
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", Files.createTempDirectory("host-config").toString());
        // the toolkit runs its tunnel program from under the user's home folder
        Path home = Files.createTempDirectory("home");
        // user.home is redirected so the tunnel program is looked up under the temp home.
        System.setProperty("user.home", home.toString());
        // The link target is a relative path made absolute against the working directory, so the
        // test must run from a folder whose parent holds the stubs folder.
        Files.createSymbolicLink(Files.createDirectories(home.resolve(".edas/agent/3.0.0")).resolve("etrans_linux"),
                Path.of("../stubs/src/main/java/etrans/etrans-stub.sh").toAbsolutePath());
        sshd = new LoopbackSshd(tmp.resolve("sshd"));
        target = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=127.0.0.1:0", "-version").start();
    }

    @AfterAll
    static void stop() {
        // Either field may still be null if setup stopped early, as when the sshd assumption
        // fails.
        if (target != null) {
            target.destroy();
        }
        if (sshd != null) {
            sshd.close();
        }
    }

    @Test
    void aDebuggerAttachesThroughTheProxyToTheProcessBehindIt() throws Exception {
        // The first stdout line is the JDWP agent's listening message, which ends in the chosen
        // port.
        String listening = new BufferedReader(new InputStreamReader(target.getInputStream())).readLine();
        int jdwpPort = Integer.parseInt(listening.substring(listening.lastIndexOf(':') + 1).trim());
        EdasProxyProfile profile = loopbackProxy(sshd.port);
        // The profile goes into the store's profile list, and the debug model below refers to it
        // only by its id.
        ServiceManager.getService(EdasStore.class).getModel().getProxyProfiles().add(profile);
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("edas-debug"));
        RunnerAndConfigurationSettings debug = RunManager.getInstance(project).createConfiguration("debug",
                ConfigurationTypeUtil.findConfigurationType(EdasRemoteDebugConfigurationType.class).getConfigurationFactories()[0]);
        EdasRemoteDebugModel model = (EdasRemoteDebugModel) ((EdasRemoteDebugRunConfiguration) debug.getConfiguration()).getDeployModel();
        model.setProxyProfileId(profile.getId());
        model.setHost("127.0.0.1");
        // The host and port are those of the JDWP target as seen from the proxy's end.
        model.setPort(jdwpPort);

        ProgramRunnerUtil.executeConfiguration(project, debug, DefaultDebugExecutor.getDebugExecutorInstance());
        // Lets queued Swing work finish so the debug run's descriptor is in the list.
        SwingUtilities.invokeAndWait(() -> { });
        List<RunContentDescriptor> runs = RunContentManager.getInstance(project).getAllDescriptors();
        RunContentDescriptor run = runs.get(runs.size() - 1);
        ConsoleViewImpl console = (ConsoleViewImpl) run.getExecutionConsole();
        // The local port is captured in group 1; the target side must match the JDWP port read
        // above.
        Pattern mapping = Pattern.compile("Local port (\\d+) is mapped to 127.0.0.1:" + jdwpPort);
        // Polls the console until the mapping line appears.
        waitFor(() -> mapping.matcher(console.getText()).find());
        // A new matcher is built because the one used while waiting is not kept, and find must run
        // on it before group(1) is read.
        Matcher mapped = mapping.matcher(console.getText());
        assertTrue(mapped.find());

        // Takes the first attaching connector that uses the dt_socket transport, which matches the
        // agent's transport.
        AttachingConnector socket = Bootstrap.virtualMachineManager().attachingConnectors().stream()
                .filter(c -> c.transport().name().equals("dt_socket")).findFirst().orElseThrow();
        Map<String, Connector.Argument> address = socket.defaultArguments();
        address.get("hostname").setValue("127.0.0.1");
        address.get("port").setValue(mapped.group(1));
        VirtualMachine vm = socket.attach(address);
        // Seeing the target's main thread shows the debugger reached that JVM through the tunnel.
        assertTrue(vm.allThreads().stream().anyMatch(t -> t.name().equals("main")));
        // Disposing resumes the suspended target, so it can finish -version and exit.
        vm.dispose();
        assertTrue(target.waitFor(30, TimeUnit.SECONDS));
        // The debug run does not end by itself; destroying its process stops the tunnel.
        run.getProcessHandler().destroyProcess();
    }

    /** The editor's diagnose (一键诊断) runs the tunnel program on the proxy and reads its verdict. */
    @Test
    void diagnosePassesTheWorkingProxyAndFailsTheOneWhoseHostRefuses() throws Exception {
        // Binding port 0 and closing the socket gives a port with nothing listening on it for the
        // failing case.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The proxy on the running sshd must diagnose as SUCCESS.
        assertEquals(EdasEtransExecResultModel.SUCCESS,
                EtransManager.diagnose("diagnose", "--proxy", loopbackProxy(sshd.port).getPlainConnectStr(), "-R").getStatus());
        // The same proxy pointed at the closed port must give PROXY_SERVER_ERROR.
        assertEquals(EdasEtransExecResultModel.PROXY_SERVER_ERROR,
                EtransManager.diagnose("diagnose", "--proxy", loopbackProxy(closed).getPlainConnectStr(), "-R").getStatus());
    }

    private static EdasProxyProfile loopbackProxy(int port) {
        // A single SSH hop to the loopback address as the sshd's user, authenticated by its
        // private key file.
        EdasProxyModel hop = new EdasProxyModel(EdasProxyType.SSH.getType(), "127.0.0.1", port, sshd.user, null,
                null, null, EdasProxyModel.SSH_KEY_FILE_METHOD, sshd.privateKey);
        // The hop list is mutable, and the profile is named "loopback".
        return new EdasProxyProfile("loopback", new ArrayList<>(List.of(hop)));
    }
}
