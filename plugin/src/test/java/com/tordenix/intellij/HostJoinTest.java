/*
 * Drives the code review client through the IDE host as a user would, in a project opened on a
 * temporary folder. The first test checks each stage against what it left behind: the settings
 * object fetched twice must be one object, the tool window is shown before its tabs are counted, a
 * message bus listener records the action before it runs, and the settings page's check box is
 * flipped, applied, then restored. The second test saves all component states and builds a new
 * settings object from them, so it checks what was persisted rather than the live object. Both
 * tests share the one application-level settings instance.
 */
package com.tordenix.intellij;

import com.alibaba.tala.codeup.model.entity.WorkGroupSetting;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.ex.AnActionListener;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.standin.ActionManagerImpl;
import com.intellij.standin.ComponentContainer;
import com.intellij.standin.ProjectManagerImpl;
import com.intellij.standin.SettingsDialog;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.JCheckBox;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The stand-in host loads the plugin's own META-INF/plugin.xml and joins the code review client's classes: its
 * settings service created once, its tool window filled by its factory, one of its actions updated then performed
 * (told on the message bus), its settings page applied and reset, and its default work group kept on save.
 */
class HostJoinTest {
    /**
     * Runs once before the tests: headless so Swing components build without a display, and a new
     * temporary config folder so saved state from earlier runs is not read back.
     */
    @BeforeAll
    static void headless() throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", Files.createTempDirectory("host-config").toString());
        System.setProperty("tala.server", "http://127.0.0.1:9/");
    }

    @Test
    void codeReviewClientIsJoined() throws Exception {
        // Everything below that needs a project uses this one, opened on an empty temporary
        // folder.
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("demo"));

        TalaForCodeupApplicationSetting setting = TalaForCodeupApplicationSetting.getInstance();
        assertNotNull(setting);
        // Passing means getInstance resolves through the application's service registry rather
        // than building its own object.
        assertSame(setting, ApplicationManager.getApplication().getService(TalaForCodeupApplicationSetting.class));

        ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow("Codeup");
        // Shown before counting so the window's factory has filled it; three tabs are expected.
        window.show(null);
        assertEquals(3, window.getContentManager().getContentCount());

        List<String> events = new ArrayList<>();
        ApplicationManager.getApplication().getMessageBus().connect().subscribe(AnActionListener.TOPIC, new AnActionListener() {
            @Override
            public void beforeActionPerformed(AnAction action, DataContext dataContext, AnActionEvent event) {
                // Records the action's id and the event's project name, so the final check also
                // proves the project reached the action through the data context.
                events.add("before " + ActionManager.getInstance().getId(action) + " in " + event.getProject().getName());
            }
        });
        String refresh = "TalaForCodeupDistribution.Tala.Pro.IssueList.Refresh";
        // The data context comes from the tool window's component, so the project must be found
        // from that component; "test" is the place name given to the event.
        assertTrue(ActionManagerImpl.perform(ActionManager.getInstance().getAction(refresh),
                DataManager.getInstance().getDataContext(window.getComponent()), "test", null));
        // Exactly one entry: the listener fired once, before the action, and with the expected id
        // and project.
        assertEquals(List.of("before " + refresh + " in " + project.getName()), events);

        // The page is picked by its shown name; orElseThrow fails the test if the page was not
        // registered.
        SettingsDialog.Page page = SettingsDialog.pages(project).stream().filter(p -> p.toString().equals("Tala Pro")).findFirst().orElseThrow();
        Configurable configurable = page.configurable();
        JCheckBox enableTasks = checkBox(page.component(), "Enable review tasks");
        boolean before = setting.isEnableTasks();
        enableTasks.setSelected(!before);
        // Only the check box changed, so a modified page shows the configurable compares the UI
        // with the stored setting.
        assertTrue(configurable.isModified());
        assertTrue(SettingsDialog.apply(List.of(page)));
        assertEquals(!before, setting.isEnableTasks());
        // The setting is put back directly, then reset must copy it into the UI, leaving the
        // shared setting as it was for the other test.
        setting.setEnableTasks(before);
        configurable.reset();
        assertFalse(configurable.isModified());
        assertEquals(before, enableTasks.isSelected());
    }

    @Test
    void defaultWorkGroupIsKeptOnSave() {
        TalaForCodeupApplicationSetting setting = TalaForCodeupApplicationSetting.getInstance();
        // Adds group "team" and makes it default; the saved copy below must carry both.
        setting.addWorkGroupSetting(new WorkGroupSetting("team", "1"));
        setting.setDefaultGroup("team");
        ComponentContainer app = (ComponentContainer) ApplicationManager.getApplication();
        app.saveStates();
        // create builds a fresh instance from the saved state, so the checks read what persistence
        // kept.
        TalaForCodeupApplicationSetting saved = (TalaForCodeupApplicationSetting) app.create(TalaForCodeupApplicationSetting.class);
        assertTrue(saved.getGroup("team").orElseThrow().isDefault());
        // A group named tala_public_test must exist without being added here and must not be
        // default, so the default flag moved to "team" rather than being added alongside.
        assertFalse(saved.getGroup("tala_public_test").orElseThrow().isDefault());
    }

    /**
     * Depth-first search in component order; returns the first check box with exactly this label,
     * or null if none, in which case the caller fails on use.
     */
    private static JCheckBox checkBox(Component c, String text) {
        if (c instanceof JCheckBox && text.equals(((JCheckBox) c).getText())) return (JCheckBox) c;
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                JCheckBox found = checkBox(child, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
