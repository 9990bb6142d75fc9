package com.tordenix.intellij.runner;

import com.intellij.execution.RunManager;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.BeforeRunStepsPanel;
import com.intellij.execution.impl.SingleConfigurationConfigurable;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.standin.ProjectManagerImpl;
import com.intellij.standin.RunManagerImpl;
import com.intellij.ui.CollectionListModel;
import com.sun.net.httpserver.HttpServer;
import com.tordenix.intellij.HostLog;
import com.tordenix.intellij.model.BuildType;
import com.tordenix.intellij.runner.edas.debug.EdasRemoteDebugRunConfiguration;
import com.tordenix.intellij.runner.host.HostConfigurationType;
import com.tordenix.intellij.runner.host.HostRunConfiguration;
import com.tordenix.intellij.runner.multirun.MultiRunConfiguration;
import org.jetbrains.idea.maven.tasks.MavenBeforeRunTask;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The host's Run menu part (--run TYPE_ID, needs a display: xvfb-run -a) for jobs T1, T12, T13 and T7: the type's
 * configuration is edited in a dialog and, on OK, run by the type's runner; and an error the plugin logs is offered
 * to its error report submitters. A host deploy's build type swaps the Maven task in the dialog's before-run steps (T2).
 */
public class RunOptionTest {
    static final List<String> logged = HostLog.open().messages;

    @BeforeAll
    static void display() throws Exception {
        display("the run dialog");
    }

    /** Skips a test class of a window without a display, and gives the host a settings folder of its own. */
    public static void display(String window) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), window + " needs a display (xvfb-run -a)");
        System.setProperty("idea.config.path", Files.createTempDirectory("host-config").toString());
    }

    @Test
    void eachTypeIsEditedThenRunOrRefusedByItsEditor() throws Exception {
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("run-option"));
        RunManager runManager = RunManager.getInstance(project);

        // T1: its editor refuses an empty deploy file, and the dialog stays open until Cancel
        JDialog ecs = run(project, "ECS_RUN_CONFIGRATION");
        click(ecs, "OK");
        message("File is not selected");
        assertTrue(ecs.isShowing());
        click(ecs, "Cancel");
        waitFor(() -> logged.contains("run of ECS_RUN_CONFIGRATION cancelled"));
        assertEquals(List.of(), runManager.getAllSettings());

        // T12: its runner runs it, and its state refuses to start without the service connect settings
        click(run(project, "ALIBABA_MICROSERVICE_CONTAINER_CONFIGURATION"), "OK");
        message("端云互联未配置");

        // T13: only a debug runner takes it; without a proxy profile its console says it could not connect
        click(run(project, "EDAS_REMOTE_DEBUG_CONFIGURATION"), "OK");
        waitFor(() -> !RunContentManager.getInstance(project).getAllDescriptors().isEmpty());
        RunContentDescriptor debug = RunContentManager.getInstance(project).getAllDescriptors().get(0);
        assertInstanceOf(EdasRemoteDebugRunConfiguration.class, runManager.getSelectedConfiguration().getConfiguration());
        assertTrue(logged.stream().anyMatch(m -> m.startsWith("running ") && m.endsWith("(EDAS_REMOTE_DEBUG_CONFIGURATION) with Debug")));
        assertNotNull(debug.getProcessHandler());

        // T7: the multirun runs the two configurations ticked in its editor
        List<String> deployed = Collections.synchronizedList(new ArrayList<>());
        HttpServer server = DeployTypesJoinedTest.fastDeploys(runManager, deployed);
        try {
            JDialog dialog = run(project, "Cloud Toolkit Multirun");
            SwingUtilities.invokeAndWait(() -> all(dialog, JCheckBox.class).stream()
                    .filter(box -> List.of("orders", "users").contains(box.getText())).forEach(box -> box.setSelected(true)));
            click(dialog, "OK");
            waitFor(() -> deployed.size() == 2);
            List<String> sorted = new ArrayList<>(deployed);
            Collections.sort(sorted);
            assertEquals(List.of("/orders", "/users"), sorted);
            assertInstanceOf(MultiRunConfiguration.class, runManager.getSelectedConfiguration().getConfiguration());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void aHostDeploysBuildTypeSwapsItsBeforeRunMavenTaskInTheDialog() throws Exception {
        Path folder = Files.createTempDirectory("maven-app");
        Files.writeString(folder.resolve("pom.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>g</groupId>"
                + "<artifactId>app</artifactId><version>1</version></project>");
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(folder);
        RunnerAndConfigurationSettings settings = RunManager.getInstance(project).createConfiguration("Deploy to Host",
                ConfigurationTypeUtil.findConfigurationType(HostConfigurationType.class).getConfigurationFactories()[0]);
        ((HostRunConfiguration) settings.getConfiguration()).getDeployModel().setUploadType(BuildType.FILE);
        SingleConfigurationConfigurable<RunConfiguration> page = SingleConfigurationConfigurable.editSettings(settings,
                DefaultRunExecutor.getRunExecutorInstance());
        JPanel dialog = new JPanel();
        SwingUtilities.invokeAndWait(() -> dialog.add(page.createComponent()));
        // the dialog's before-run steps, as BeforeTaskHelper finds them
        JList<?> steps = all(all(dialog, BeforeRunStepsPanel.class).get(0), JList.class).get(0);
        // the upload's steps emptied in the dialog, then Maven's default task, then the upload's (empty) steps again
        SwingUtilities.invokeAndWait(() -> ((CollectionListModel<?>) steps.getModel()).removeAll());
        click(dialog, "Maven Build");
        assertEquals(1, steps.getModel().getSize());
        assertEquals("clean install", ((MavenBeforeRunTask) steps.getModel().getElementAt(0)).getGoal());
        click(dialog, "Upload File");
        assertEquals(0, steps.getModel().getSize());
    }

    @Test
    void anErrorLoggedIsOfferedToTheSubmittersAndCancelSendsItToNone() throws Exception {
        ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("errors"));
        Logger.getInstance("test").error("broken", new IllegalStateException("boom"));
        JDialog offer = dialog("IDE Internal Errors");
        // the code review client's and the assistant's submitters, each a button with its report action text
        assertNotNull(button(offer, "Submit"));
        click(offer, "Cancel");
        waitFor(() -> logged.contains("error report cancelled: broken"));

        Logger.getInstance("test").error("broken again", new IllegalStateException("boom"));
        click(dialog("IDE Internal Errors"), "Submit");
        waitFor(() -> logged.contains("error report submitted by com.tordenix.intellij.qoder.listener.CosyErrorReportSubmitter"));
        assertNull(Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof JDialog
                && "IDE Internal Errors".equals(((JDialog) w).getTitle())).findFirst().orElse(null));
    }

    /** Starts the host's --run of the type, as its start does (on the event thread), and gives its settings dialog. */
    static JDialog run(Project project, String type) throws Exception {
        SwingUtilities.invokeLater(() -> RunManagerImpl.run(project, type));
        return dialog("Settings");
    }

    /** Waits for a message box (not the settings dialog) saying the text, and closes it with its OK. */
    static void message(String text) throws Exception {
        waitFor(() -> logged.stream().anyMatch(m -> m.contains(text)));
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && !"Settings".equals(((JDialog) w).getTitle())) {
                    click((JDialog) w, "OK");
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no message " + text);
    }

    static JDialog dialog(String title) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title);
    }

    static void click(Container dialog, String text) throws Exception {
        AbstractButton button = button(dialog, text);
        assertNotNull(button, text);
        SwingUtilities.invokeLater(button::doClick);
        Thread.sleep(300);
    }

    static AbstractButton button(Container root, String text) throws Exception {
        AbstractButton[] found = {null};
        SwingUtilities.invokeAndWait(() -> found[0] = all(root, AbstractButton.class).stream()
                .filter(b -> text.equals(b.getText())).findFirst().orElse(null));
        return found[0];
    }

    static <T> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
