/*
 * Checks in a project opened in a fresh temp folder that each deploy configuration type is found
 * by class, and that every factory of it makes a configuration with the expected runner class.
 * Most types must also have an editor that builds a component. A second test starts a loopback
 * HTTP server through fastDeploys, which adds two fast deploy configurations pointing at it. It
 * then runs a multirun configuration that lists those two, a name never added, and itself. The
 * request paths the server records show which entries deployed. The headless setup sets its
 * properties before either test opens a project.
 */
package com.tordenix.intellij.runner;

import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.standin.ProjectManagerImpl;
import com.sun.net.httpserver.HttpServer;
import com.tordenix.intellij.model.edas.DeployFastModel;
import com.tordenix.intellij.runner.acs.AcsConfigurationType;
import com.tordenix.intellij.runner.acs.AcsWebAppRunner;
import com.tordenix.intellij.runner.cloudapp.CloudAppConfigurationRunner;
import com.tordenix.intellij.runner.cloudapp.CloudAppConfigurationType;
import com.tordenix.intellij.runner.ecs.EcsConfiguration;
import com.tordenix.intellij.runner.ecs.EcsWebAppRunner;
import com.tordenix.intellij.runner.edas.EdasConfiguration;
import com.tordenix.intellij.runner.edas.container.EdasContainerConfigurationType;
import com.tordenix.intellij.runner.edas.container.EdasContainerWebRunner;
import com.tordenix.intellij.runner.edas.debug.EdasRemoteDebugConfigurationType;
import com.tordenix.intellij.runner.edas.debug.EdasRemoteDebugWebRunner;
import com.tordenix.intellij.runner.host.HostConfigurationType;
import com.tordenix.intellij.runner.host.HostWebAppRunner;
import com.tordenix.intellij.runner.multirun.MultiRunConfiguration;
import com.tordenix.intellij.runner.multirun.MultiRunConfigurationType;
import com.tordenix.intellij.runner.serverless.EdasServerlessConfiguration;
import com.tordenix.intellij.runner.serverless.EdasServerlessWebAppRunner;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * Jobs T1, T2, T6, T4, T5, T12, T13 and T7: each deploy type is registered, makes its configurations with their editors, and a
 * registered runner takes them; a multirun configuration runs the configurations it lists (each deploys in the background).
 */
class DeployTypesJoinedTest {
    @BeforeAll
    static void headless() throws Exception {
        // Headless mode lets editors and consoles be built without a display, and idea.config.path
        // points at a new temp folder, so each run starts from an empty config folder.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", Files.createTempDirectory("host-config").toString());
    }

    @Test
    void deployTypesAreRegisteredWithTheirRunners() throws Exception {
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("deploy-types"));
        // A LinkedHashMap keeps insertion order, so the types are checked in the order listed. A
        // failure names the first type that fails.
        Map<Class<? extends ConfigurationType>, Class<?>> runners = new LinkedHashMap<>();
        // Every key is looked up with findConfigurationType, so each class listed here, whatever
        // its name, has to be a ConfigurationType; the map's key type enforces that.
        runners.put(EcsConfiguration.class, EcsWebAppRunner.class);
        runners.put(HostConfigurationType.class, HostWebAppRunner.class);
        runners.put(CloudAppConfigurationType.class, CloudAppConfigurationRunner.class);
        runners.put(EdasServerlessConfiguration.class, EdasServerlessWebAppRunner.class);
        runners.put(AcsConfigurationType.class, AcsWebAppRunner.class);
        runners.put(EdasContainerConfigurationType.class, EdasContainerWebRunner.class);
        runners.put(EdasRemoteDebugConfigurationType.class, EdasRemoteDebugWebRunner.class);
        // These types skip only the editor check below; their runners are still checked.
        Set<Class<?>> linksToConsole = Set.of(AcsConfigurationType.class, HostConfigurationType.class, CloudAppConfigurationType.class);
        for (Map.Entry<Class<? extends ConfigurationType>, Class<?>> entry : runners.entrySet()) {
            ConfigurationType type = ConfigurationTypeUtil.findConfigurationType(entry.getKey());
            assertNotNull(type, entry.getKey().getName());
            // The remote debug type is run under the debug executor and every other type under the
            // run executor. getRunner chooses by executor id, so the wrong id would give a
            // different runner or none.
            String executor = type instanceof EdasRemoteDebugConfigurationType ? DefaultDebugExecutor.EXECUTOR_ID
                    : DefaultRunExecutor.EXECUTOR_ID;
            // Every factory of a type is checked, so a type with several factories must give the
            // same runner class for all of them.
            for (ConfigurationFactory factory : type.getConfigurationFactories()) {
                RunConfiguration configuration = RunManager.getInstance(project)
                        .createConfiguration(factory.getName(), factory).getConfiguration();
                // these editors link to the console through the desktop's browser, which a headless run lacks
                if (!linksToConsole.contains(entry.getKey())) {
                    SettingsEditor<RunConfiguration> editor = editor(configuration);
                    // resetFrom fills the editor from the new configuration before getComponent
                    // builds its Swing component. A failure in either shows up here.
                    editor.resetFrom(configuration);
                    assertNotNull(editor.getComponent(), factory.getName());
                }
                ProgramRunner<?> runner = ProgramRunnerUtil.getRunner(executor, configuration);
                // assertInstanceOf also fails on null, so a configuration that no registered
                // runner accepts fails here with the factory's name.
                assertInstanceOf(entry.getValue(), runner, factory.getName());
            }
        }
    }

    @Test
    void multirunRunsTheListedConfigurationsSkippingMissingAndMultirunOnes() throws Exception {
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("multirun"));
        // Synchronized because the server's handler threads add to it while the test thread reads
        // its size.
        List<String> deployed = Collections.synchronizedList(new ArrayList<>());
        RunManager runManager = RunManager.getInstance(project);
        HttpServer server = fastDeploys(runManager, deployed);
        try {
            ConfigurationType type = ConfigurationTypeUtil.findConfigurationType(MultiRunConfigurationType.class);
            // The names set next include "gone", which is never added, and "all", the multirun
            // itself. The expected result has only the two fast deploys, so both of those entries
            // must be skipped.
            RunnerAndConfigurationSettings all = runManager.createConfiguration("all", type.getConfigurationFactories()[0]);
            ((MultiRunConfiguration) all.getConfiguration()).setConfigurationNames(List.of("users", "gone", "all", "orders"));
            // Added before running, as the fast deploys were, so every entry is looked up the same
            // way.
            runManager.addConfiguration(all);

            // The call returns before the deploys end, because each one deploys in the background;
            // the loop below waits for them.
            ProgramRunnerUtil.executeConfiguration(project, all, DefaultRunExecutor.getRunExecutorInstance());
            // Waits up to 30 seconds for the two expected requests, checking every 50 ms.
            long end = System.currentTimeMillis() + 30_000;
            while (deployed.size() < 2 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            // The extra half second gives a deploy from a skipped entry time to arrive, where it
            // would show up as a third path and fail the comparison.
            Thread.sleep(500);
            List<String> sorted = new ArrayList<>(deployed);
            // The deploys run at the same time, so arrival order varies. Sorting turns ["/users",
            // "/orders"] into ["/orders", "/users"] before comparing.
            Collections.sort(sorted);
            assertEquals(List.of("/orders", "/users"), sorted);
        } finally {
            // Stops at once. It sits in finally so a failed assertion still frees the port.
            server.stop(0);
        }
    }

    /**
     * Adds the fast deploy configurations "orders" and "users", each of a file to a loopback server that records the
     * path it was sent to in deployed; gives the started server.
     */
    static HttpServer fastDeploys(RunManager runManager, List<String> deployed) throws Exception {
        // One artifact with fixed content is shared by both configurations.
        Path artifact = Files.writeString(Files.createTempFile("app", ".jar"), "the build");
        // Port 0 lets the system choose a free port, which is read back for each connect URL.
        // Backlog 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Only the request path is recorded. Each connect URL ends in its configuration's
            // name, so the path tells which configuration deployed.
            deployed.add(exchange.getRequestURI().getPath());
            // The body is read fully before replying, so the client finishes sending its upload.
            exchange.getRequestBody().readAllBytes();
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        for (String name : List.of("orders", "users")) {
            RunnerAndConfigurationSettings settings = runManager.createConfiguration(name,
                    EdasConfiguration.getInstance().getEdasFastDeployConfigurationFactory());
            // The fast deploy factory's configuration is expected to carry a DeployFastModel; any
            // other model type fails this cast.
            DeployFastModel model = (DeployFastModel) ((AlibabaCloudRunConfigurationBase) settings.getConfiguration()).getDeployModel();
            // The "file" deploy type uses the artifact path set next.
            model.setDeployType("file");
            model.setArtifactPath(artifact.toString());
            model.setConnectUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/" + name);
            // Added to the run manager so a multirun can find it by name.
            runManager.addConfiguration(settings);
        }
        return server;
    }

    @SuppressWarnings("unchecked")
    private static SettingsEditor<RunConfiguration> editor(RunConfiguration configuration) {
        // Narrows the editor's type so resetFrom can take the configuration as a RunConfiguration;
        // the cast itself is unchecked.
        return (SettingsEditor<RunConfiguration>) configuration.getConfigurationEditor();
    }
}
