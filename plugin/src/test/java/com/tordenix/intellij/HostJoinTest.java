package com.tordenix.intellij;

import com.intellij.ide.DataManager;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.standin.ActionManagerImpl;
import com.intellij.standin.ProjectManagerImpl;
import com.intellij.ui.content.ContentFactory;
import com.intellij.util.messages.Topic;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.JComponent;
import javax.swing.JLabel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/** The stand-in host creates the classes a plugin.xml registers and joins them: services, bus, startup, actions, tool windows, settings. */
class HostJoinTest {
    static final List<String> EVENTS = new ArrayList<>();

    public static class Counter {
        int count;
    }

    public interface Ping {
        Topic<Ping> TOPIC = Topic.create("ping", Ping.class);

        void ping(String text);
    }

    @Service(Service.Level.PROJECT)
    public static final class Pings implements Ping {
        final List<String> received = new ArrayList<>();

        public Pings(Project project) {
            project.getMessageBus().connect().subscribe(TOPIC, this);
        }

        @Override
        public void ping(String text) {
            received.add(text);
        }
    }

    public static class Opened implements ProjectManagerListener {
        @Override
        public void projectOpened(Project project) {
            EVENTS.add("opened " + project.getName());
        }
    }

    public static class Startup implements StartupActivity {
        @Override
        public void runActivity(Project project) {
            EVENTS.add("startup " + project.getName());
        }
    }

    public static class CountAction extends AnAction {
        @Override
        public void update(AnActionEvent e) {
            EVENTS.add("update");
            e.getPresentation().setEnabled(e.getProject() != null);
        }

        @Override
        public void actionPerformed(AnActionEvent e) {
            EVENTS.add("performed in " + e.getProject().getName());
            ApplicationManager.getApplication().getService(Counter.class).count++;
        }
    }

    public static class Factory implements ToolWindowFactory {
        @Override
        public void createToolWindowContent(Project project, ToolWindow toolWindow) {
            toolWindow.getContentManager().addContent(ContentFactory.getInstance().createContent(new JLabel(project.getName()), "Main", false));
        }
    }

    static Path config;

    @BeforeAll
    static void headless() throws Exception {
        System.setProperty("java.awt.headless", "true");
        config = Files.createTempDirectory("host-config");
        System.setProperty("idea.config.path", config.toString());
    }

    @Test
    void pluginXmlClassesAreCreatedAndJoined() throws Exception {
        Path folder = Files.createTempDirectory("demo");
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(folder);
        assertEquals(List.of("opened " + project.getName(), "startup " + project.getName()), EVENTS);

        Counter counter = ApplicationManager.getApplication().getService(Counter.class);
        assertSame(counter, ApplicationManager.getApplication().getService(Counter.class));

        project.getService(Pings.class);
        project.getMessageBus().syncPublisher(Ping.TOPIC).ping("hello");
        ApplicationManager.getApplication().getMessageBus().syncPublisher(Ping.TOPIC).ping("to all projects");
        assertEquals(List.of("hello", "to all projects"), project.getService(Pings.class).received);

        EVENTS.clear();
        AnAction action = ((ActionGroup) ActionManager.getInstance().getAction("JoinTest.Group")).getChildren(null)[0];
        assertSame(ActionManager.getInstance().getAction("JoinTest.Count"), action);
        JComponent inWindow = ToolWindowManager.getInstance(project).getToolWindow("JoinTest").getComponent();
        ActionManagerImpl.perform(action, DataManager.getInstance().getDataContext(inWindow), "test", null);
        assertEquals(List.of("update", "performed in " + project.getName()), EVENTS);
        assertEquals(1, counter.count);

        ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow("JoinTest");
        window.show(null);
        assertNotNull(window.getContentManager().findContent("Main"));

        PropertiesComponent.getInstance(project).setValue("key", "kept");
        ProjectManagerImpl.getInstanceImpl().closeProject(project);
        Project again = ProjectManagerImpl.getInstanceImpl().openProject(folder);
        assertEquals("kept", PropertiesComponent.getInstance(again).getValue("key"));
    }
}
