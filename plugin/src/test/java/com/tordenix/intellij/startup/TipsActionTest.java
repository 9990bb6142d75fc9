/*
 * Runs the tips action on its own thread and checks that it stays blocked behind a modal dialog
 * until that dialog's default button is clicked. The test thread polls every open window, every
 * 100 ms for up to 20 seconds, for a showing dialog with the expected title. It then clicks the
 * dialog's default button on the event thread and waits up to 10 seconds for the action thread to
 * end.
 */
package com.tordenix.intellij.startup;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.project.Project;
import com.intellij.standin.ActionManagerImpl;
import com.intellij.standin.ProjectManagerImpl;
import com.tordenix.intellij.runner.RunOptionTest;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.Window;
import java.nio.file.Files;
import java.util.Arrays;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job T24, the getting-started tips (StartupJobsTest runs headless, this one needs a display): the tips action shows
 * the guide in a modal dialog and returns when its Close button is pressed.
 */
class TipsActionTest {
    @BeforeAll
    static void display() throws Exception {
        RunOptionTest.display("the tips dialog");
    }

    @Test
    void tipsActionShowsTheGuideUntilItIsClosed() throws Exception {
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("tips"));
        // A modal dialog blocks the caller until it is closed, so the action runs off the test
        // thread; run here, the test could never reach the dialog.
        Thread performer = new Thread(() -> ActionManagerImpl.perform(ActionManager.getInstance().getAction("com.tordenix.intellij.action.TipsAction"),
                SimpleDataContext.getProjectContext(project), "test", null));
        performer.start();
        JDialog dialog = null;
        long end = System.currentTimeMillis() + 20_000;
        while (dialog == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            dialog = (JDialog) Arrays.stream(Window.getWindows())
                    .filter(w -> w instanceof JDialog && w.isShowing() && "Cloud Toolkit".equals(((JDialog) w).getTitle()))
                    .findFirst().orElse(null);
        }
        assertNotNull(dialog);
        // The performer thread still being alive shows that the action has not returned while its
        // dialog is up.
        assertTrue(dialog.isModal() && performer.isAlive());
        JDialog shown = dialog;
        // The click runs on the event thread, where Swing components must be touched; closing the
        // dialog lets the blocked action return.
        SwingUtilities.invokeAndWait(() -> shown.getRootPane().getDefaultButton().doClick());
        performer.join(10_000);
        // Both must hold after the join: the action has returned and the dialog is gone.
        assertFalse(performer.isAlive() || shown.isShowing());
    }
}
