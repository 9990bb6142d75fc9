/*
 * Builds the observer tool window. createToolWindowContent fills it with a log tab and a
 * hot-reload tab that cannot be closed, hands the window and log tab to ObserverLifecycleManager,
 * and subscribes a listener that records a statistic whenever the window with id APP_OBSERVER_NAME
 * is shown. The two static helpers each add a tab for one observer point, a breakpoint-hit
 * snapshot or a detailed record, then select it and activate the window. They use only their
 * parameters, never the factory's fields.
 */
package com.tordenix.intellij.project.observer.window;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.hotreload.model.HotReloadSession;
import com.tordenix.intellij.project.hotreload.ui.HotReloadWindow;
import com.tordenix.intellij.project.observer.model.BaseObserverPoint;
import com.tordenix.intellij.project.observer.service.ObserverLifecycleManager;
import com.tordenix.intellij.project.observer.window.tab.ObserverDetailRecordContent;
import com.tordenix.intellij.project.observer.window.tab.ObserverLogContent;
import com.tordenix.intellij.project.observer.window.tab.ObserverRecordDetailLayout;
import com.tordenix.intellij.util.PluginUtils;
import com.aliyun.ide.web.contract.dto.BreakpointHitDTO;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ex.ToolWindowEx;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;

import org.jetbrains.annotations.NotNull;

public class ObserverWindowFactory implements ToolWindowFactory {
    /**
     * Compared with the id passed to toolWindowShown, so it must equal this window's registered id
     * or the statistic is never sent.
     */
    private static final String APP_OBSERVER_NAME = "应用观测器";

    private ToolWindow toolWindow;
    private Project project;

    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        this.toolWindow = toolWindow;
        this.project = project;
        ContentManager contentManager = toolWindow.getContentManager();

        // Index 0 keeps the log tab first, and making it non-closeable keeps it available to the
        // lifecycle manager that receives it below.
        ObserverLogContent logContent = new ObserverLogContent(project, (ToolWindowEx)toolWindow);
        logContent.setCloseable(false);
        contentManager.addContent(logContent, 0);

        // Placed at index 1 so the hot-reload tab always follows the log tab.
        HotReloadWindow hotReloadWindow = new HotReloadWindow(project, toolWindow);
        hotReloadWindow.setCloseable(false);
        contentManager.addContent(hotReloadWindow, 1);
        // 在后台线程中将热部署窗口登记到会话
        new Thread(()->HotReloadSession.INSTANCE.setHotReloadWindow(hotReloadWindow)).start();

        // Gives the lifecycle manager access to the window and log tab for later use; like
        // ObserverLogContent, it takes the window as a ToolWindowEx.
        ObserverLifecycleManager.getInstance().registerToolWindowAndContent((ToolWindowEx)toolWindow, logContent);
        TabChecker tabChecker = new TabChecker();
        // The project becomes tabChecker's disposal parent, and the bus connection is tied to
        // tabChecker, so the subscription ends when the project is disposed.
        Disposer.register(project, tabChecker);
        project.getMessageBus().connect(tabChecker).subscribe(ToolWindowManagerListener.TOPIC, tabChecker);
    }

    public static void createAndFocusSnapshotContent(ToolWindow toolWindow, Project project,
                                                     BaseObserverPoint observerPoint, BreakpointHitDTO breakpointHitDTO) {
        ContentFactory contentFactory = toolWindow.getContentManager().getFactory();
        ObserverRecordDetailLayout observerRecordDetailLayout = new ObserverRecordDetailLayout(breakpointHitDTO, project);
        // Every call adds a new tab titled "快照：" plus the point's name, even when a tab for the
        // same point is already open.
        Content content = contentFactory.createContent(observerRecordDetailLayout.getComponent(), "快照：" + observerPoint.getName(), false);
        toolWindow.getContentManager().addContent(content);
        // Passing true asks the selected tab to take focus, and activate(null) shows the window
        // without a completion callback.
        toolWindow.getContentManager().setSelectedContent(content, true);
        toolWindow.activate(null);
    }

    public static void createAndFocusDetailRecordContent(ToolWindow toolWindow, Project project, BaseObserverPoint observerPoint) {
        ContentFactory contentFactory = toolWindow.getContentManager().getFactory();
        ObserverDetailRecordContent observerDetailRecordContent = new ObserverDetailRecordContent(project, observerPoint);
        // Same steps as the snapshot helper, but the tab shows the point's detailed records
        // instead of one breakpoint hit.
        Content content = contentFactory.createContent(observerDetailRecordContent.getComponent(), "详细记录：" + observerPoint.getName(), false);
        toolWindow.getContentManager().addContent(content);
        toolWindow.getContentManager().setSelectedContent(content, true);
        toolWindow.activate(null);
    }

    /**
     * Serves as both the window listener and the Disposable that bounds its own subscription, so
     * dispose has nothing of its own to release.
     */
    private class TabChecker implements ToolWindowManagerListener, Disposable {
        @Override
        public void toolWindowShown(@NotNull String id, @NotNull ToolWindow toolWindow) {
            // Counts each time the observer window is shown, not only the first; showing any other
            // tool window is ignored.
            if (APP_OBSERVER_NAME.equals(id)) {
                PluginUtils.stat(EventTypeEnum.APP_OBSERVER_TAB_OPEN);
            }
        }

        @Override
        public void dispose() {
        }
    }
}
