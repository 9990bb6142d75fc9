/*
 * Opens projects in a headless IDE host under different stored preferences and checks what opening
 * a project applies: the connect timeout read back through ConnectTimeUtils, and whether the log
 * console tool window is available and has a tab in the project's pane. A second test runs the
 * preferences action and looks for the log line reporting that the accounts settings page was not
 * shown. Both tests rely on the system properties set once before any test, so stored preferences
 * live in a fresh temporary config directory.
 */
package com.tordenix.intellij.startup;

import com.tordenix.intellij.HostLog;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.standin.ActionManagerImpl;
import com.intellij.standin.ProjectManagerImpl;
import com.intellij.standin.ToolWindowManagerImpl;
import com.tordenix.commons.util.ConnectTimeUtils;
import com.tordenix.intellij.config.RegionStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job T24: the startup activity applies the stored preferences when a project opens (the connect timeout, a
 * non-positive one falling back to 20 s, and the log console shown only in debug mode); the preferences action opens
 * the toolkit's account and preferences page.
 */
class StartupJobsTest {
    @BeforeAll
    static void headless() throws Exception {
        // Headless mode is what makes the preferences action log its message instead of showing
        // the page, as the second test expects.
        System.setProperty("java.awt.headless", "true");
        // A fresh config directory per run keeps preferences stored by earlier runs out of these
        // checks.
        System.setProperty("idea.config.path", Files.createTempDirectory("host-config").toString());
    }

    @Test
    void openingAProjectAppliesTheStoredPreferences() throws Exception {
        // The preferences are stored before the project opens, since the checks below expect
        // opening to apply them.
        PropertiesComponent.getInstance().setValue("DEFAULT_CONNECT_TIMEOUT", "7000");
        ServiceManager.getService(RegionStore.class).getModel().setDebug(true);
        Project debug = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("debug"));
        assertEquals(7000, ConnectTimeUtils.getConnectTimeout());
        assertTrue(ToolWindowManager.getInstance(debug).getToolWindow("Alibaba Log Console").isAvailable());
        assertTrue(logConsoleTab(debug) >= 0);

        // Zero is non-positive, so opening the next project must fall back to 20000 ms rather than
        // use 0.
        PropertiesComponent.getInstance().setValue("DEFAULT_CONNECT_TIMEOUT", "0");
        ServiceManager.getService(RegionStore.class).getModel().setDebug(false);
        Project plain = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("plain"));
        assertEquals(20000, ConnectTimeUtils.getConnectTimeout());
        assertFalse(ToolWindowManager.getInstance(plain).getToolWindow("Alibaba Log Console").isAvailable());
        assertEquals(-1, logConsoleTab(plain));
    }

    /** The log console's tab in the project's window, -1 where it shows none (an unavailable window's tab is hidden). */
    private static int logConsoleTab(Project project) {
        return ToolWindowManagerImpl.getInstanceImpl(project).getPane()
                .indexOfComponent(ToolWindowManager.getInstance(project).getToolWindow("Alibaba Log Console").getComponent());
    }

    @Test
    void preferencesActionOpensTheAccountPage() throws Exception {
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("prefs"));
        HostLog log = HostLog.open();
        // The list is kept so its messages can still be read after the log is closed in the
        // finally block.
        List<String> logged = log.messages;
        try {
            ActionManagerImpl.perform(ActionManager.getInstance().getAction("com.tordenix.intellij.action.PreferencesAction"),
                    SimpleDataContext.getProjectContext(project), "test", null);
        } finally {
            log.close();
        }
        // Passing the logged messages as the failure text prints everything logged if the expected
        // line is absent.
        assertTrue(logged.contains("headless: the settings page Accounts is not shown"), logged.toString());
    }
}
