/*
 * Creates an ECS deploy configuration from its registered factory and fills the editor's first two
 * text fields with an artifact and a remote folder. The editor must then refuse to apply because
 * no instance is listed. Next, an instance, upload type, path and location are written straight
 * into the configuration's deploy model, and the account store gets an empty wrapper. The
 * configuration is run, and the newest run's console must show the account error. The run call is
 * made while holding the store's monitor, so the console is in place before the task prints.
 */
package com.tordenix.intellij.runner;

import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.standin.ProjectManagerImpl;
import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.model.BuildType;
import com.tordenix.intellij.model.UploadDeployModel;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.runner.ecs.EcsConfiguration;
import com.tordenix.intellij.runner.ecs.EcsRunConfiguration;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job T1: an ECS deploy run configuration from its registered type. The cloud lists no instance to pick, so its editor
 * refuses to apply; a configuration that keeps an instance from before runs through the registered runner and its
 * deploy task stops with its own message, since no account is configured.
 */
class EcsDeployJobTest {
    @BeforeAll
    static void headless() throws Exception {
        // Headless so editors build without a display; a new config folder keeps earlier settings
        // out.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", Files.createTempDirectory("host-config").toString());
    }

    @Test
    void anEcsDeployStopsBehindTheMissingInstanceAndAccount() throws Exception {
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("ecs-app"));
        Path artifact = Files.writeString(Files.createTempFile("app", ".jar"), "the build");
        RunnerAndConfigurationSettings settings = RunManager.getInstance(project)
                .createConfiguration("Deploy to ECS", EcsConfiguration.getInstance().getEcsConfigurationFactory());
        EcsRunConfiguration configuration = (EcsRunConfiguration) settings.getConfiguration();

        @SuppressWarnings("unchecked")
        SettingsEditor<EcsRunConfiguration> editor = (SettingsEditor<EcsRunConfiguration>) configuration.getConfigurationEditor();
        editor.resetFrom(configuration);
        // components searches depth first with each parent before its children, so fields come in
        // layout order. In this editor, index 0 takes the artifact path and index 1 the remote
        // location.
        List<JTextField> fields = components(editor.getComponent(), JTextField.class);
        fields.get(0).setText(artifact.toString());
        fields.get(1).setText("/root/app");
        // Even with both fields filled, apply fails because the cloud gives no instance to pick;
        // the message is checked exactly.
        ConfigurationException refused = assertThrows(ConfigurationException.class, () -> editor.applyTo(configuration));
        assertEquals("ECS instance is not added", refused.getMessage());

        // The instance goes into the model directly, skipping the editor, as a configuration saved
        // with an instance would hold it.
        EcsInstance instance = new EcsInstance();
        instance.setInstanceId("i-app");
        instance.setRegionId("cn-hangzhou");
        UploadDeployModel model = configuration.getDeployModel();
        // A list of one pair: the account named "default" with the instance above.
        model.saveEcsAccountPairList(List.of(Pair.of(new AccountModel("default"), instance)));
        model.setUploadType(BuildType.FILE);
        model.setPathOrUrl(artifact.toString());
        model.setLocation("/root/app");
        AccountStore accounts = ServiceManager.getService(AccountStore.class);
        // An empty AccountWrapper leaves no account configured, so the deploy task stops at
        // getting a credential.
        accounts.setModel(new AccountWrapper());
        // the deploy task reads the account under the store's lock: holding it until the run's console is attached
        // keeps the task's message from being printed before the console listens
        synchronized (accounts) {
            ProgramRunnerUtil.executeConfiguration(project, settings, DefaultRunExecutor.getRunExecutorInstance());
        }
        // Waiting on an empty task on the Swing thread lets work queued before it finish, so the
        // run's descriptor is registered before it is read.
        SwingUtilities.invokeAndWait(() -> { });
        List<RunContentDescriptor> runs = RunContentManager.getInstance(project).getAllDescriptors();
        // The newest descriptor is last in the list.
        RunContentDescriptor run = runs.get(runs.size() - 1);
        // waitFor returns false if the process has not ended within 30 seconds, and the test
        // fails.
        assertTrue(run.getProcessHandler().waitFor(30_000));
        String console = ((ConsoleViewImpl) run.getExecutionConsole()).getText();
        // The console text is the failure message, so a mismatch shows what was printed.
        assertTrue(console.contains("Getting a temporary credential failed: account is not configured"), console);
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
