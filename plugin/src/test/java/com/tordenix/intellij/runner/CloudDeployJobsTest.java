/*
 * Opens throwaway projects in the headless platform, creates each deploy run configuration from
 * its registered type or triggers its deploy action, and checks the console text or logged message
 * where the job halts. Logged messages are captured by a handler the tests add to the root
 * java.util.logging logger, and console text by run, which executes a configuration and reads the
 * newest run descriptor's console. Account, daemon and region models sit in process-wide services,
 * so the account is reset after every test. The last test also answers registry and workspace
 * requests from a loopback HTTP server whose address is passed in system properties.
 */
package com.tordenix.intellij.runner;

import com.tordenix.intellij.HostLog;
import com.intellij.execution.Executor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.standin.ActionManagerImpl;
import com.intellij.standin.ProjectManagerImpl;
import com.intellij.standin.SettingsDialog;
import com.sun.net.httpserver.HttpServer;
import com.tordenix.commons.cloudapp.CloudAppService;
import com.tordenix.commons.cloudnative.error.AcsDockerException;
import com.tordenix.commons.cloudnative.model.AcrNamespace;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.cloudnative.docker.IConnectionSettings;
import com.tordenix.commons.cloudnative.model.DockerModel;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.config.DockerStore;
import com.tordenix.intellij.config.RegionStore;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.model.edas.DeployServerlessModel;
import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.runner.acs.AcrConfigurationFactory;
import com.tordenix.intellij.runner.acs.AcsConfigurationType;
import com.tordenix.intellij.runner.cloudapp.CloudAppConfigurationType;
import com.tordenix.intellij.runner.edas.container.EdasContainerConfigurationType;
import com.tordenix.intellij.runner.edas.debug.EdasRemoteDebugConfigurationType;
import com.tordenix.intellij.runner.serverless.EdasServerlessConfiguration;
import com.tordenix.intellij.service.acs.AcrService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import static com.tordenix.intellij.ToolkitJobs.signIn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs T4, T5, T6, T12 and T13 from their registered run configuration types (and deploy actions) to where each stops:
 * the container deploy waits for the default region the Accounts page sets, then its registry lists what a replacement
 * of the cloud API answers to each action;
 * the cloud signs no upload (SAE), no Docker daemon answers (container registry), no access key is set (mini program,
 * SAE action), no service connect is configured (local microservice container), no proxy is set (EDAS remote debug).
 */
class CloudDeployJobsTest {
    /**
     * Handler whose received messages land in its messages list; tests attach it to the root
     * logger before acting, and noAccount closes it after each test.
     */
    private final HostLog log = new HostLog();
    /**
     * Alias of the handler's own list, so assertions and clear() act on exactly what the handler
     * collects.
     */
    private final List<String> logged = log.messages;

    @BeforeAll
    static void headless() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // A fresh config folder per run, so settings stored by earlier runs cannot change what a
        // deploy finds.
        System.setProperty("idea.config.path", Files.createTempDirectory("host-config").toString());
    }

    /**
     * Services outlive a test; replacing the account with an empty wrapper keeps one test's signIn
     * from reaching the next, which the mini program case needs in order to find no access key.
     */
    @AfterEach
    void noAccount() {
        ServiceManager.getService(AccountStore.class).setModel(new AccountWrapper());
        log.close();
    }

    @Test
    void saeDeployStopsAtTheUploadTheCloudDoesNotSign() throws Exception {
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("sae-app"));
        java.util.logging.Logger.getLogger("").addHandler(log);
        // With no signed-in account the action turns to the Accounts settings page, which headless
        // mode only logs.
        ActionManagerImpl.perform(ActionManager.getInstance().getAction("com.tordenix.intellij.action.EdasServerlessDeployAction"),
                SimpleDataContext.getProjectContext(project), "test", null);
        assertTrue(logged.contains("headless: the settings page Accounts is not shown"), logged.toString());

        // Created from the serverless factory, so its editor and deploy model are the ones this
        // configuration type carries.
        RunnerAndConfigurationSettings settings = RunManager.getInstance(project)
                .createConfiguration("SAE", EdasServerlessConfiguration.getInstance().getEdasConfigurationFactory());
        AlibabaCloudRunConfigurationBase configuration = (AlibabaCloudRunConfigurationBase) settings.getConfiguration();
        @SuppressWarnings("unchecked")
        SettingsEditor<AlibabaCloudRunConfigurationBase> editor = (SettingsEditor<AlibabaCloudRunConfigurationBase>) configuration.getConfigurationEditor();
        // resetFrom loads the editor from the fresh configuration; applyTo then refuses because no
        // application is chosen, and the refusal surfaces as a ConfigurationException with that
        // message.
        editor.resetFrom(configuration);
        ConfigurationException refused = assertThrows(ConfigurationException.class, () -> editor.applyTo(configuration));
        assertEquals("Application is not selected", refused.getMessage());

        signIn();
        // After sign-in a file deploy is filled in directly on the model, with an existing jar, a
        // region and an application, so the run passes its checks and reaches the upload.
        DeployServerlessModel model = (DeployServerlessModel) configuration.getDeployModel();
        model.setDeployType("file");
        model.setArtifactPath(Files.writeString(Files.createTempFile("app", ".jar"), "the build").toString());
        model.setRegion(new EdasRegionModel("cn-hangzhou", "Hangzhou"));
        model.setApp(new EdasAppModel("app-1", "shop"));
        // ends is true, so run waits for the process to finish before reading the console.
        String console = run(project, settings, DefaultRunExecutor.getRunExecutorInstance(), true);
        // Both lines must be present: the upload started and then failed.
        assertTrue(console.contains("Deployment File is Uploading...") && console.contains("Upload deployment file to OSS Failed"), console);
    }

    @Test
    void containerRegistryDeployStopsAtTheDockerConnection() throws Exception {
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("acr-app"));
        signIn();
        DockerModel docker = new DockerModel();
        docker.setDockerConnectionType(IConnectionSettings.ConnectionType.TCP);
        // Binding port 0 takes a free port; the socket closes when the try block ends, leaving the
        // TCP URI pointing at a port where nothing listens.
        try (ServerSocket unused = new ServerSocket(0)) {
            docker.setDockerUri("http://127.0.0.1:" + unused.getLocalPort());
        }
        ServiceManager.getService(DockerStore.class).setModel(docker);
        // The factory is built on the looked-up configuration type, giving a registry deploy
        // configuration for this project.
        ConfigurationFactory acr = new AcrConfigurationFactory(ConfigurationTypeUtil.findConfigurationType(AcsConfigurationType.class));
        RunnerAndConfigurationSettings settings = RunManager.getInstance(project).createConfiguration("Deploy to ACR", acr);
        String console = run(project, settings, DefaultRunExecutor.getRunExecutorInstance(), true);
        // The console must begin with the reference text the run prints when the daemon connection
        // fails.
        assertTrue(console.startsWith("Please Reference:"), console);
    }

    @Test
    void miniProgramDeployNeedsAnAccessKey() throws Exception {
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("mini-app"));
        // No signIn here, so the account service holds no account.
        RunnerAndConfigurationSettings settings = RunManager.getInstance(project).createConfiguration("Deploy to Mini Program",
                ConfigurationTypeUtil.findConfigurationType(CloudAppConfigurationType.class).getConfigurationFactories()[0]);
        // ends is false: the process is not awaited, run returns once the console shows text, and
        // the whole output must be exactly this one error line.
        assertEquals("[ERROR] ak&sk not configured\n", run(project, settings, DefaultRunExecutor.getRunExecutorInstance(), false));
    }

    @Test
    void localContainerNeedsServiceConnectAndRemoteDebugAProxy() throws Exception {
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("edas-local"));
        java.util.logging.Logger.getLogger("").addHandler(log);
        RunnerAndConfigurationSettings container = RunManager.getInstance(project).createConfiguration("container",
                ConfigurationTypeUtil.findConfigurationType(EdasContainerConfigurationType.class).getConfigurationFactories()[0]);
        // Executed without run because this halt is checked in the log, not in a console.
        ProgramRunnerUtil.executeConfiguration(project, container, DefaultRunExecutor.getRunExecutorInstance());
        // The message points to the microservice settings page where service connect is
        // configured; anyMatch allows other text around it.
        assertTrue(logged.stream().anyMatch(m -> m.contains("端云互联未配置(Preferences -> Alibaba Cloud Toolkit -> Microservice)")), logged.toString());

        RunnerAndConfigurationSettings debug = RunManager.getInstance(project).createConfiguration("debug",
                ConfigurationTypeUtil.findConfigurationType(EdasRemoteDebugConfigurationType.class).getConfigurationFactories()[0]);
        // Run with the debug executor; the console must hold exactly the proxy failure text.
        assertEquals("Failed to connect, please check proxy if availabe",
                run(project, debug, DefaultDebugExecutor.getDebugExecutorInstance(), false));
    }

    @Test
    void containerDeployTakesTheAccountsPagesRegionAndListsTheReplacementRegistrysAnswers() throws Exception {
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("acr-region"));
        java.util.logging.Logger.getLogger("").addHandler(log);
        signIn();
        DockerModel docker = new DockerModel();
        docker.setDockerConnectionType(IConnectionSettings.ConnectionType.TCP);
        // A fixed TCP daemon URI; this test checks the region flow and the registry answers, not
        // the daemon.
        docker.setDockerUri("http://127.0.0.1:2375");
        ServiceManager.getService(DockerStore.class).setModel(docker);
        // An empty region model leaves no default region, so the first action stops at the
        // Accounts page.
        ServiceManager.getService(RegionStore.class).setModel(new RegionModel());
        ActionManagerImpl.perform(ActionManager.getInstance().getAction("com.tordenix.intellij.action.AcrDeployAction"),
                SimpleDataContext.getProjectContext(project), "test", null);
        // Running an empty task with invokeAndWait lets events the action queued on the event
        // thread run before the log is read.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(logged.contains("headless: the settings page Accounts is not shown"), logged.toString());

        // The page is found by its display text; orElseThrow fails the test if no Accounts page
        // exists.
        SettingsDialog.Page accounts = SettingsDialog.pages(project).stream().filter(p -> p.toString().equals("Accounts"))
                .findFirst().orElseThrow();
        @SuppressWarnings("unchecked")
        JComboBox<RegionModel> region = (JComboBox<RegionModel>) combos(accounts.component()).stream()
                .filter(c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof RegionModel).findFirst().orElseThrow();
        // The selection carries only a region id, the value the store is checked for after apply.
        region.setSelectedItem(new RegionModel("cn-shanghai", null));
        // apply must report success; the region store then holds the chosen id.
        assertTrue(SettingsDialog.apply(List.of(accounts)));
        assertEquals("cn-shanghai", ServiceManager.getService(RegionStore.class).getModel().getRegionId());
        // Cleared so the next assertion sees only messages from the second action.
        logged.clear();
        ActionManagerImpl.perform(ActionManager.getInstance().getAction("com.tordenix.intellij.action.AcrDeployAction"),
                SimpleDataContext.getProjectContext(project), "test", null);
        SwingUtilities.invokeAndWait(() -> { });
        // on to the run configuration's editor (which links to the console through a desktop a headless run lacks)
        assertFalse(logged.contains("headless: the settings page Accounts is not shown"), logged.toString());

        // Copy-on-write because the server's handler adds from its own threads while the test
        // thread reads.
        List<String> calls = new CopyOnWriteArrayList<>();
        // The loopback address with port 0 gives a free local port; backlog 0 leaves the queue
        // size to the system.
        HttpServer cloud = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cloud.createContext("/", exchange -> {
            // Requests are told apart by their x-acs-action header, except repository listings,
            // which are matched on the URI path; each call is recorded as "action URI".
            String action = exchange.getRequestHeaders().getFirst("x-acs-action");
            calls.add(action + " " + exchange.getRequestURI());
            // Tried in order: a namespace list answers namespace shop, path /repos/shop answers
            // repo web, a tag query answers tag v1, a workspace list answers one empty entry, and
            // anything else gets an XML error.
            String answer = "GetNamespaceList".equals(action) ? "{\"data\":{\"namespaces\":[{\"namespace\":\"shop\"}]}}"
                    : "/repos/shop".equals(exchange.getRequestURI().getPath()) ? "{\"data\":{\"repos\":[{\"repoName\":\"web\"}]}}"
                    : "GetRepoTags".equals(action) ? "{\"data\":{\"tags\":[{\"tag\":\"v1\"}]}}"
                    : "ListWorkspaces".equals(action) ? "{\"Data\":[{}]}" : "<Error><Message>no such namespace</Message></Error>";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // Only the XML error starts with "<", so that case alone answers 404; the others
            // answer 200, with the length given in bytes, not characters.
            exchange.sendResponseHeaders(answer.startsWith("<") ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        cloud.start();
        // Both properties carry the server's address; the recorded calls asserted below show the
        // registry and workspace clients sending their requests there.
        System.setProperty("aliyuncs.replacement.cr", "http://127.0.0.1:" + cloud.getAddress().getPort());
        System.setProperty("aliyuncs.replacement.mpca", "http://127.0.0.1:" + cloud.getAddress().getPort());
        try {
            AcrService registry = ServiceManager.getService(AcrService.class);
            // The answer lists one namespace, mapped here to its name.
            assertEquals(List.of("shop"), registry.getNamespaceList("cn-shanghai").stream().map(AcrNamespace::getNamespace)
                    .collect(Collectors.toList()));
            assertEquals("web", registry.getRepositories("cn-shanghai", "shop").get(0).getRepoName());
            assertEquals(1, registry.getRepositoryTags("cn-shanghai", "shop", "web").size());
            // A path other than /repos/shop falls through to the XML error, and its Message text
            // becomes the exception message.
            assertEquals("no such namespace", assertThrows(AcsDockerException.class,
                    () -> registry.getRepositories("cn-shanghai", "gone")).getMessage());
            // The workspace answer's Data array holds one empty object, hence one workspace.
            assertEquals(1, new CloudAppService("access-key", "access-secret").getListWorkSpace().size());
            // Calls follow the order of the lookups above: the namespace list first, then the
            // repository list for shop.
            assertEquals(List.of("GetNamespaceList /GetNamespaceList", "GetRepoListByNamespace /repos/shop"), calls.subList(0, 2));
            // The tag query carries page, namespace and repo name as query parameters; only their
            // presence is checked, not their order.
            assertTrue(calls.get(2).startsWith("GetRepoTags /GetRepoTags?") && calls.get(2).contains("Page=1")
                    && calls.get(2).contains("RepoNamespace=shop") && calls.get(2).contains("RepoName=web"), calls.get(2));
            // The call at index 3, made between the tag query and the workspace list, is not
            // checked; the workspace call carries its own RegionId, not the one chosen on the
            // Accounts page.
            assertEquals("ListWorkspaces /ListWorkspaces?RegionId=cn-hangzhou", calls.get(4));
        } finally {
            // Done in finally so a failing assertion leaves no property pointing at a stopped
            // server.
            System.clearProperty("aliyuncs.replacement.cr");
            System.clearProperty("aliyuncs.replacement.mpca");
            cloud.stop(0);
        }
    }

    /**
     * Depth-first walk of the component tree collecting every combo box in visiting order; a combo
     * box is itself a Container, so its own children are searched too.
     */
    private static List<JComboBox<?>> combos(Component c) {
        List<JComboBox<?>> found = new java.util.ArrayList<>();
        if (c instanceof JComboBox) {
            found.add((JComboBox<?>) c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found.addAll(combos(child));
            }
        }
        return found;
    }

    /** Runs the configuration and gives its console's text once the run ends (or, when it stays open, once it printed). */
    private static String run(Project project, RunnerAndConfigurationSettings settings, Executor executor, boolean ends) throws Exception {
        ProgramRunnerUtil.executeConfiguration(project, settings, executor);
        // An empty task on the event thread lets the run's descriptor be registered before the
        // list is read.
        SwingUtilities.invokeAndWait(() -> { });
        List<RunContentDescriptor> runs = RunContentManager.getInstance(project).getAllDescriptors();
        // The newest descriptor is the run just started.
        RunContentDescriptor run = runs.get(runs.size() - 1);
        ConsoleViewImpl console = (ConsoleViewImpl) run.getExecutionConsole();
        if (ends) {
            // Waits at most 60 s for the process to end; a run still going by then fails the test.
            assertTrue(run.getProcessHandler().waitFor(60_000));
        }
        // Console text can arrive after the process ends, or later still when it is not awaited;
        // polling every 50 ms for up to 10 s stops at the first non-empty text and otherwise
        // returns empty text.
        long end = System.currentTimeMillis() + 10_000;
        while (console.getText().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // One more pass on the event thread, so output queued during polling reaches the console
        // text.
        SwingUtilities.invokeAndWait(() -> { });
        return console.getText();
    }
}
