/*
 * Keeps one status bar label per project whose icon shows sign-in, the cloud completion switch and
 * whether a suggestion is being generated. The static entry points find the widget through
 * getWidget, which adds it to the project's status bar when it is missing. They then post refresh
 * to the event dispatch thread with invokeLater, so the generating flag and the label change only
 * on that thread. Clicking the label opens the popup group registered under the id that
 * ActionUtil.getActionId builds.
 */
package com.tordenix.intellij.qoder.ui.statusbar;

import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.util.ActionUtil;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.WindowManager;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * 状态栏入口：显示登录、补全开关和生成中的状态，点击弹出补全设置菜单
 */
public class CosyStatusBarWidget implements StatusBarWidget {
    /**
     * Key under which the widget is added to and looked up on the status bar, and also the place
     * name passed when the popup menu is created.
     */
    public static final String ID = "CosyStatusBarWidget";

    private static final String POPUP_GROUP_ID = "CosyStatusBarPopupGroup";

    private final Project project;

    private final JLabel label = new JLabel();

    /**
     * Written only inside the invokeLater lambda of setStatusBarGenerating and read by refresh on
     * that same thread.
     */
    private boolean generating;

    public CosyStatusBarWidget(Project project) {
        this.project = project;
        // Each click looks the group up again; when the id resolves to something other than an
        // ActionGroup, nothing is shown.
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                AnAction group = ActionManager.getInstance().getAction(ActionUtil.getActionId(POPUP_GROUP_ID));
                if (group instanceof ActionGroup) {
                    ActionPopupMenu menu = ActionManager.getInstance().createActionPopupMenu(ID, (ActionGroup) group);
                    menu.setTargetComponent(label);
                    menu.getComponent().show(label, e.getX(), e.getY());
                }
            }
        });
        refresh();
    }

    @Override
    public String ID() {
        return ID;
    }

    @Override
    public JComponent getComponent() {
        return label;
    }

    /**
     * Picks one icon in this priority: not signed in, then switch off, then generating, then idle.
     * A signed-in user with the switch off sees the disabled icon even while a suggestion is being
     * generated.
     */
    private void refresh() {
        AuthStatus status = LoginUtil.getCachedAuthStatus(project);
        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        // A missing setting state counts as enabled, and so does any enable value other than
        // Boolean.FALSE, including null.
        boolean enabled = setting == null || !Boolean.FALSE.equals(setting.getParameter().getCloud().getEnable());
        Icon icon;
        if (status == null || !status.isLoggedIn()) {
            icon = QoderIcons.StatusBarNoLoggedIcon;
        } else if (!enabled) {
            icon = QoderIcons.StatusBarDisabledIcon;
        } else if (generating) {
            icon = QoderIcons.StatusBarLoadingIcon;
        } else {
            icon = QoderIcons.StatusBarCloudIcon;
        }
        label.setIcon(icon);
        label.repaint();
    }

    /**
     * Redraws the project's entry, putting it on the status bar the first time.
     */
    public static void updateStatusBar(Object source, Project project) {
        CosyStatusBarWidget widget = getWidget(project);
        if (widget != null) {
            ApplicationManager.getApplication().invokeLater(widget::refresh);
        }
    }

    /**
     * Shows whether a suggestion is being generated; success tells how the last one ended.
     */
    public static void setStatusBarGenerating(Project project, boolean generating, boolean success) {
        CosyStatusBarWidget widget = getWidget(project);
        if (widget != null) {
            ApplicationManager.getApplication().invokeLater(() -> {
                widget.generating = generating;
                widget.refresh();
            });
        }
    }

    /**
     * Returns null for a null or disposed project and for a project with no status bar. It adds a
     * new widget when the bar has none under ID or has one of another type. Being synchronized,
     * the check and addWidget run as one step per call, so two callers cannot both add a widget.
     */
    private static synchronized CosyStatusBarWidget getWidget(Project project) {
        if (project == null || project.isDisposed()) {
            return null;
        }
        StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
        if (statusBar == null) {
            return null;
        }
        StatusBarWidget widget = statusBar.getWidget(ID);
        if (!(widget instanceof CosyStatusBarWidget)) {
            widget = new CosyStatusBarWidget(project);
            statusBar.addWidget(widget, project);
        }
        return (CosyStatusBarWidget) widget;
    }
}
