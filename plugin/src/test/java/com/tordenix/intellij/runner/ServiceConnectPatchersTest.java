/*
 * Runs the MSE program patcher on a Java run twice and checks that it adds the agent arguments
 * once. Before the test, MseConstant is loaded while user.home points at a temp folder, so the
 * agent folder it fixes lies there. The test serves a zip holding the agent over HTTP on the
 * loopback address, then loads an agent configuration keyed by the project's name into MseStore.
 * The patcher is taken from the registered programPatcher extensions and applied to an EDAS
 * configuration. The test checks both the unpacked jar under the temp home and the exact list of
 * VM parameters.
 */
package com.tordenix.intellij.runner;

import com.intellij.execution.RunManager;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.JavaProgramPatcher;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.standin.ProjectManagerImpl;
import com.sun.net.httpserver.HttpServer;
import com.tordenix.intellij.config.MseStore;
import com.tordenix.intellij.model.edas.config.MseConfigModel;
import com.tordenix.intellij.runner.edas.EdasConfiguration;
import com.tordenix.intellij.runner.edas.registry.mse.MseJavaProgramPatcher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job T11: the registered MSE program patcher downloads the agent and adds its JVM arguments to a Java run, once. */
class ServiceConnectPatchersTest {
    /**
     * The temp home that MseConstant captured; the expected jar path is built from it.
     */
    private static Path home;

    @BeforeAll
    static void headless() throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", Files.createTempDirectory("host-config").toString());
        home = Files.createTempDirectory("mse-home");
        // the agent's folder is fixed under the user's home when the patcher's constants load
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            // Class.forName initialises the class, which runs its static constants while the temp
            // home is set; later changes to user.home no longer move the agent folder.
            Class.forName("com.tordenix.intellij.runner.edas.registry.mse.MseConstant");
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    @Test
    void mseAgentArgumentsAreAddedOnce() throws Exception {
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("mse-app"));
        // Port 0 lets the system pick a free port on the loopback address; the agent address below
        // reads it back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] zip = agentZip();
        // Sends the whole zip with its length as the content length, then closes the exchange.
        server.createContext("/agent.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.length);
            exchange.getResponseBody().write(zip);
            exchange.close();
        });
        server.start();
        try {
            MseConfigModel.AgentConfig agent = new MseConfigModel.AgentConfig();
            agent.setEnableAgent(true);
            agent.setAgentAddress("http://127.0.0.1:" + server.getAddress().getPort() + "/agent.zip");
            agent.setLicenseKey("key-1");
            // The app name is given as a complete -D argument, and it shows up unchanged in the
            // parameters.
            agent.setAppName("-Dmse.appName=orders");
            agent.setTag("gray");
            MseConfigModel model = new MseConfigModel();
            model.setAgentConfigMap(new ConcurrentHashMap<>());
            // The store's agent configuration is keyed by the project's name, so the patcher must
            // find it through the run's project.
            model.getAgentConfigMap().put(project.getName(), agent);
            ServiceManager.getService(MseStore.class).loadState(model);

            // Looks the patcher up among the registered extensions rather than creating one, which
            // proves it is registered.
            List<JavaProgramPatcher> patchers = ExtensionPointName.<JavaProgramPatcher>create("com.intellij.java.programPatcher").getExtensionList();
            MseJavaProgramPatcher patcher = patchers.stream().filter(MseJavaProgramPatcher.class::isInstance)
                    .map(MseJavaProgramPatcher.class::cast).findFirst().orElse(null);
            assertNotNull(patcher);
            RunConfiguration run = RunManager.getInstance(project)
                    .createConfiguration("app", EdasConfiguration.getInstance().getEdasConfigurationFactory()).getConfiguration();
            JavaParameters parameters = new JavaParameters();
            patcher.patchJavaParameters(DefaultRunExecutor.getRunExecutorInstance(), run, parameters);
            // The second call on the same parameters must not add the arguments again; the list
            // check below would fail on any duplicate.
            patcher.patchJavaParameters(DefaultRunExecutor.getRunExecutorInstance(), run, parameters);

            // The zip's single entry, ArmsAgent/arms-bootstrap-1.7.0-SNAPSHOT.jar, has to be
            // unpacked into this folder under the temp home.
            String agentJar = home + File.separator + ".mse" + File.separator + "agent" + File.separator + "127"
                    + File.separator + "ArmsAgent" + File.separator + "arms-bootstrap-1.7.0-SNAPSHOT.jar";
            assertTrue(new File(agentJar).isFile());
            // Order matters: the enable flag, the agent jar, the license key, the app name, the
            // tag and the startup flag, each exactly once.
            assertEquals(List.of("-Dmse.enable=true", "-javaagent:" + agentJar, "-Dmse.licenseKey=key-1",
                    "-Dmse.appName=orders", "-Dalicloud.service.tag=gray", "-Dmsc.toolkit.startup=true"),
                    parameters.getVMParametersList().getList());
        } finally {
            // Stops the server with no delay, even when an assertion failed.
            server.stop(0);
        }
    }

    /**
     * A zip with one entry of three bytes; the test only checks that the entry was unpacked as a
     * file, not what it holds.
     */
    private static byte[] agentZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("ArmsAgent/arms-bootstrap-1.7.0-SNAPSHOT.jar"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
