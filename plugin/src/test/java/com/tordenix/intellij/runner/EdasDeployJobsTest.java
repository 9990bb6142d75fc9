/*
 * Covers the EDAS run configuration type, its three factories and editors, and real runs against a
 * loopback HTTP server. The fast deploy test fills the editor through its Swing fields, checks
 * that apply refuses an empty form, runs the configuration and checks the posted body for the
 * artifact's text. The Maven test saves a fast deploy with a Maven package task before it and
 * wraps it in a multirun. It writes the run manager's state out and reads it back, then runs the
 * multirun by name. It expects the freshly built jar's bytes in the request. lastRun, button and
 * components are helpers that read the run content and the editor's component tree.
 */
package com.tordenix.intellij.runner;

import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.standin.ProjectManagerImpl;
import com.intellij.standin.RunManagerImpl;
import com.sun.net.httpserver.HttpServer;
import com.tordenix.intellij.model.edas.DeployFastModel;
import com.tordenix.intellij.model.edas.DeployK8sModel;
import com.tordenix.intellij.runner.edas.EdasConfiguration;
import com.tordenix.intellij.runner.edas.EdasFastDeploySettingEditor;
import com.tordenix.intellij.runner.edas.EdasK8sSettingEditor;
import com.tordenix.intellij.runner.edas.EdasRunConfiguration;
import com.tordenix.intellij.runner.edas.EdasSettingsEditor;
import com.tordenix.intellij.runner.multirun.MultiRunConfiguration;
import com.tordenix.intellij.runner.multirun.MultiRunConfigurationType;
import com.tordenix.intellij.util.MavenProjectUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job T3: the EDAS run configuration type, its three factories and editors, and a fast deploy run; T7: a multirun of a
 * saved fast deploy in Maven build mode runs its kept Maven task before the deploy.
 */
class EdasDeployJobsTest {
    @BeforeAll
    static void headless() throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", Files.createTempDirectory("host-config").toString());
    }

    @Test
    void fastDeployPostsTheChosenFileToTheConnectUrl() throws Exception {
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("edas-app"));
        Path artifact = Files.writeString(Files.createTempFile("app", ".jar"), "the build");
        AtomicReference<String> received = new AtomicReference<>();
        // Port 0 lets the system choose a free port, which goes into the connect URL below.
        // Backlog 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/deploy", exchange -> {
            // The body is decoded as UTF-8 so it can be searched for the artifact's text.
            received.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "deployed".getBytes(StandardCharsets.UTF_8);
            // The length is given in full because the answer is written right after the headers.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            EdasConfiguration type = EdasConfiguration.getInstance();
            RunnerAndConfigurationSettings settings = RunManager.getInstance(project)
                    .createConfiguration("EDAS for CNKIT Deploy", type.getEdasFastDeployConfigurationFactory());
            EdasRunConfiguration configuration = (EdasRunConfiguration) settings.getConfiguration();
            // The fast deploy factory marks its configuration's kind as "FAST_DEPLOY".
            assertEquals("FAST_DEPLOY", configuration.getKind());
            SettingsEditor<EdasRunConfiguration> editor = editor(configuration);
            assertInstanceOf(EdasFastDeploySettingEditor.class, editor);
            editor.resetFrom(configuration);
            List<JTextField> fields = components(editor.getComponent(), JTextField.class);
            // Picks the "Upload File" choice with the fields still empty, so the apply that
            // follows must refuse.
            button(editor.getComponent(), "Upload File").setSelected(true);
            assertThrows(ConfigurationException.class, () -> editor.applyTo(configuration));
            // In this editor, field 0 takes the connect URL and field 1 the artifact path.
            fields.get(0).setText("http://127.0.0.1:" + server.getAddress().getPort() + "/deploy");
            fields.get(1).setText(artifact.toString());
            editor.applyTo(configuration);
            DeployFastModel model = (DeployFastModel) ((AlibabaCloudRunConfigurationBase) configuration).getDeployModel();
            // Choosing "Upload File" is stored in the model as the deploy type "file".
            assertEquals("file", model.getDeployType());

            ProgramRunnerUtil.executeConfiguration(project, settings, DefaultRunExecutor.getRunExecutorInstance());
            // lastRun returns the handler of the newest run after letting queued Swing work
            // finish.
            ProcessHandler handler = lastRun(project);
            assertTrue(handler.waitFor(30_000));
            // Exit code 0 means the deploy task ended without error.
            assertEquals(0, handler.getExitCode());
            // The check uses contains because the body may hold more than the file's content, and
            // the received body is the failure message.
            assertTrue(received.get().contains("the build"), received.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void aMultirunOfASavedMavenFastDeployBuildsTheProjectThenPostsTheNewJar() throws Exception {
        // The Maven project folder comes from HostDeployJobTest, and its built jar is read from
        // target/app-1.jar below.
        Path folder = HostDeployJobTest.mavenProject("edas-maven");
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(folder);
        // Raw bytes are kept because a jar is binary.
        AtomicReference<byte[]> received = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/deploy", exchange -> {
            received.set(exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            RunManagerImpl runManager = (RunManagerImpl) RunManager.getInstance(project);
            RunnerAndConfigurationSettings settings = runManager.createConfiguration("fast",
                    EdasConfiguration.getInstance().getEdasFastDeployConfigurationFactory());
            DeployFastModel model = (DeployFastModel) ((AlibabaCloudRunConfigurationBase) settings.getConfiguration()).getDeployModel();
            // The "maven" deploy type makes the deploy take the artifact the build produces, so no
            // artifact path is set.
            model.setDeployType("maven");
            model.setConnectUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/deploy");
            // The Maven package task is attached as the configuration's before-run task, so
            // running it builds the jar first.
            runManager.setBeforeRunTasks(settings.getConfiguration(), List.of(MavenProjectUtils.createMavenTask(project, "package")), false);
            runManager.addConfiguration(settings);
            RunnerAndConfigurationSettings all = runManager.createConfiguration("all",
                    ConfigurationTypeUtil.findConfigurationType(MultiRunConfigurationType.class).getConfigurationFactories()[0]);
            ((MultiRunConfiguration) all.getConfiguration()).setConfigurationNames(List.of("fast"));
            runManager.addConfiguration(all);
            // saved and read back, as the project is closed and opened again
            runManager.loadState(runManager.getState());

            // Looked up by name after the reload, so the settings that are run are the ones read
            // back.
            ProgramRunnerUtil.executeConfiguration(project, runManager.findConfigurationByName("all"), DefaultRunExecutor.getRunExecutorInstance());
            // Polls every 200 ms until a request arrives, failing after 180 seconds. The build
            // runs before the deploy, which takes time.
            for (long end = System.currentTimeMillis() + 180_000; received.get() == null; Thread.sleep(200)) {
                assertTrue(System.currentTimeMillis() < end, "nothing deployed");
            }
            byte[] jar = Files.readAllBytes(folder.resolve("target/app-1.jar"));
            // ISO-8859-1 maps each byte to one char, so comparing the strings compares raw bytes.
            // The jar built on disk must appear unchanged in the request body.
            assertTrue(new String(received.get(), StandardCharsets.ISO_8859_1).contains(new String(jar, StandardCharsets.ISO_8859_1)));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void eachFactoryOfTheEdasTypeGetsItsOwnModelAndEditor() throws Exception {
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("edas-k8s"));
        EdasConfiguration type = EdasConfiguration.getInstance();
        ConfigurationFactory[] factories = type.getConfigurationFactories();
        // The EDAS type has exactly three factories.
        assertEquals(3, factories.length);
        List<Class<?>> editors = new ArrayList<>();
        for (ConfigurationFactory factory : factories) {
            EdasRunConfiguration configuration = (EdasRunConfiguration) RunManager.getInstance(project)
                    .createConfiguration(factory.getName(), factory).getConfiguration();
            editors.add(editor(configuration).getClass());
        }
        // Editor classes in factory order: the first factory gets the general editor, the second
        // the K8s editor, the third the fast deploy editor.
        assertEquals(List.of(EdasSettingsEditor.class, EdasK8sSettingEditor.class, EdasFastDeploySettingEditor.class), editors);

        EdasRunConfiguration k8s = (EdasRunConfiguration) RunManager.getInstance(project)
                .createConfiguration("k8s", type.getEdasK8sConfigurationFactory()).getConfiguration();
        // The K8s factory marks its configuration's kind as "K8S".
        assertEquals("K8S", k8s.getKind());
        SettingsEditor<EdasRunConfiguration> editor = editor(k8s);
        editor.resetFrom(k8s);
        // no namespace and application chosen yet: the editor refuses to apply
        assertThrows(ConfigurationException.class, () -> editor.applyTo(k8s));
        // The K8s factory's configuration carries a DeployK8sModel, checked after the refused
        // apply.
        assertInstanceOf(DeployK8sModel.class, ((AlibabaCloudRunConfigurationBase) k8s).getDeployModel());
    }

    @SuppressWarnings("unchecked")
    private static SettingsEditor<EdasRunConfiguration> editor(EdasRunConfiguration configuration) {
        // Narrows the editor's type to EdasRunConfiguration; the cast is unchecked.
        return (SettingsEditor<EdasRunConfiguration>) configuration.getConfigurationEditor();
    }

    private static ProcessHandler lastRun(Project project) throws Exception {
        // Letting queued Swing work finish first makes the newest run's descriptor visible in the
        // list.
        SwingUtilities.invokeAndWait(() -> { });
        List<RunContentDescriptor> runs = RunContentManager.getInstance(project).getAllDescriptors();
        return runs.get(runs.size() - 1).getProcessHandler();
    }

    private static AbstractButton button(Component root, String text) {
        // Returns the first button whose text matches exactly. orElseThrow fails if the editor has
        // no such button.
        return components(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    /**
     * Returns every component of the given kind in the tree under c, including c itself, with each
     * parent before its children.
     */
    private static <T> List<T> components(Component c, Class<T> kind) {
        List<T> found = new ArrayList<>();
        if (kind.isInstance(c)) found.add(kind.cast(c));
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) found.addAll(components(child, kind));
        }
        return found;
    }
}
