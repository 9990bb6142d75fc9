/*
 * Adds the hints widget to a project's status bar once the status bar exists, and refreshes the
 * widget once a user is logged in. Both waits are polls on the JobScheduler: a check that fails
 * reschedules itself 100 ms later, with no limit on retries. The panel field is shared between the
 * widget-adding job and the refresh path, and a refresh that runs before the panel exists does
 * nothing.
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

public class TalaTinyHintsService {
    /**
     * Last panel created by initHintsPanel; null until the first widget is added.
     */
    private TalaTinyHintsPanel myTalaTinyHintsPanel;
    /**
     * Delay in milliseconds before each check and each retry.
     */
    private final static int DEFAULT_DELAY_TIME = 100;

    private void updateStatusBar() {
        if (myTalaTinyHintsPanel != null) {
            myTalaTinyHintsPanel.updateStatus();
        }
    }

    /**
     * After the disposal check on the UI thread, it starts two independent polls, each first
     * running 100 ms later. One waits for the status bar and the other waits for a login.
     */
    public void initHintsPanel(final Project project) {
        UIUtil.invokeLaterIfNeeded(() -> {
            if (project.isDisposed()) {
                return;
            }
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

    /**
     * Moves to the UI thread and drops the refresh if the project was closed in the meantime.
     */
    private void updateStatusBarLater(Project project) {
        UIUtil.invokeLaterIfNeeded(() -> {
            if (project.isDisposed()) {
                return;
            }
            updateStatusBar();
        });
    }

    private void invokeLater(@NotNull Runnable runnable, @NotNull Project project, @NotNull Integer delay) {
        JobScheduler.getScheduler().schedule(() -> toRun(runnable, project), delay, TimeUnit.MILLISECONDS);
    }

    private void updateStatusInvokeLater(@NotNull Runnable runnable, @NotNull Project project, @NotNull Integer delay) {
        JobScheduler.getScheduler().schedule(() -> toUpdate(runnable, project), delay, TimeUnit.MILLISECONDS);
    }

    /**
     * 待statusBar渲染完成后装载widget
     */
    private void toRun(Runnable runnable, Project project) {
        if (WindowManager.getInstance().getStatusBar(project) == null) {
            invokeLater(runnable, project, DEFAULT_DELAY_TIME);
        } else {
            runnable.run();
        }
    }

    private void toUpdate(Runnable runnable, Project project) {
        Optional<User> optional = TalaForCodeupApplicationSetting.getInstance().getLoginUser();
        if (optional.isPresent()) {
            runnable.run();
        } else {
            updateStatusInvokeLater(runnable, project, DEFAULT_DELAY_TIME);
        }
    }
}
