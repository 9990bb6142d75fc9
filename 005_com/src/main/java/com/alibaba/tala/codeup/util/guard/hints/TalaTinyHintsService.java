/*
 * Adds a status bar widget for a project and refreshes it once the IDE is ready. initHintsPanel
 * runs on the UI thread and schedules two polling jobs on the shared scheduler. One retries every
 * 100 ms until the project's status bar exists, then creates, registers and refreshes the panel.
 * The other retries every 100 ms until a login user is present, then refreshes the panel. Each
 * refresh returns to the UI thread and skips disposed projects. The panel field is the state they
 * share, so a refresh that runs before the panel exists does nothing.
 */
package com.alibaba.tala.codeup.util.guard.hints;

import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.ui.configuration.TalaTinyHintsPanel;
import com.intellij.concurrency.JobScheduler;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.util.ui.UIUtil;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Tala Tiny Hints Service.
 *
 */
public class TalaTinyHintsService {

    /**
     * Stays null until the status bar is found, and updateStatusBar allows for that.
     */
    private TalaTinyHintsPanel myTalaTinyHintsPanel;

    /**
     * Delay in milliseconds before each retry of both polling loops.
     */
    private static final int DEFAULT_DELAY_TIME = 100;
    /**
     * Update TinyHints status Bar.
     */
    private void updateStatusBar() {
        if (myTalaTinyHintsPanel != null) {
            myTalaTinyHintsPanel.updateStatus();
        }
    }

    /**
     * init TalaTinyHints Panel.
     *
     * @param project project
     */
    public void initHintsPanel(final Project project) {
        UIUtil.invokeLaterIfNeeded(() -> {
            if (project.isDisposed()) {
                return;
            }
            // The two jobs run independently, so the login-triggered refresh can run before the
            // panel is created and then change nothing; creating the panel triggers its own
            // refresh as well.
            invokeLater(() -> {
                StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
                myTalaTinyHintsPanel = new TalaTinyHintsPanel(project);
                statusBar.addWidget(myTalaTinyHintsPanel, project);
                updateStatusBarLater(project);
            }, project, DEFAULT_DELAY_TIME);
            updateStatusInvokeLater(() -> {
                updateStatusBarLater(project);
            }, project, DEFAULT_DELAY_TIME);
        });
    }

    private void updateStatusBarLater(Project project) {
        UIUtil.invokeLaterIfNeeded(() -> {
            if (project.isDisposed()) {
                return;
            }
            updateStatusBar();
        });
    }

    /**
     * invoke Later.
     *
     * @param runnable runnable
     * @param project  project
     * @param delay    milliseconds
     */
    private void invokeLater(@NotNull final Runnable runnable,
                             @NotNull final Project project,
                             @NotNull final Integer delay) {
        JobScheduler.getScheduler().schedule(() ->
                toRun(runnable, project), delay, TimeUnit.MILLISECONDS);
    }


    private void updateStatusInvokeLater(@NotNull final Runnable runnable,
                                         @NotNull final Project project,
                                         @NotNull final Integer delay) {
        JobScheduler.getScheduler().schedule(() ->
                toUpdate(runnable, project), delay, TimeUnit.MILLISECONDS);
    }

    /**
     * real run entry.
     *
     * @param runnable runnable
     * @param project  project
     */
    private void toRun(Runnable runnable, Project project) {
        // Reschedules itself with no retry limit, so it waits as long as the project has no status
        // bar.
        if (WindowManager.getInstance().getStatusBar(project) == null) {
            invokeLater(runnable, project, DEFAULT_DELAY_TIME);
        } else {
            runnable.run();
        }
    }

    /**
     * real run entry.
     *
     * @param runnable runnable
     * @param project  project
     */
    private void toUpdate(Runnable runnable, Project project) {
        Optional<User> user = TalaForCodeupApplicationSetting.getInstance().getLoginUser();
        if (user.isPresent()) {
            runnable.run();
        } else {
            // The same retry without a limit, keyed on the application-wide login setting rather
            // than on the project.
            updateStatusInvokeLater(runnable, project, DEFAULT_DELAY_TIME);
        }
    }
}
