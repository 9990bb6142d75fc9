/*
 * Builds the plugin's tool window content and offers static helpers to show or hide that window.
 * createToolWindowContent and createSearchMainPanelAndGenerateContentForm both go through
 * createSearchMainPanel. That method builds a QoderToolWindowPanel, adds its main panel as
 * non-closeable content, installs title actions chosen by build feature, runs the optional
 * consumer last, and subscribes so that the chat input gets focus whenever this window is shown.
 * Every lookup finds the window by Constants.PLUGIN_NAME, and implementing DumbAware keeps the
 * window usable while the IDE is indexing.
 */
package com.tordenix.intellij.qoder.ui.search;

import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.ui.search.topic.QoderOpenToolWindowNotifier;
import com.tordenix.intellij.qoder.util.ActionUtil;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Tool window factory
 */
public class SearchToolWindowFactory implements DumbAware, ToolWindowFactory {
    private static final Logger log = Logger.getInstance(SearchToolWindowFactory.class);

    /**
     * Does nothing if no tool window with this id is registered for the project. Otherwise it
     * shows the window and then notifies QoderOpenToolWindowNotifier subscribers synchronously, so
     * they run after show has been requested.
     */
    public static void showToolWindow(Project project) {
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        if (toolWindow != null) {
            toolWindow.show(null);
            // 通知监听方处理
            project.getMessageBus().syncPublisher(QoderOpenToolWindowNotifier.LINGMA_OPEN_TOOL_WINDOW_NOTIFIER_TOPIC).openToolWindow();
        }
    }

    /**
     * Hides only a window that is visible, so a call for a hidden or unregistered window does
     * nothing.
     */
    public static void hideToolWindow(Project project) {
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        if (toolWindow != null && toolWindow.isVisible()) {
            toolWindow.hide(null);
        }
    }

    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        createSearchMainPanel(project, toolWindow, null);
    }

    /**
     * Same as createToolWindowContent but takes a consumer, which is given the project once the
     * content and title actions are in place.
     */
    public static void createSearchMainPanelAndGenerateContentForm(@NotNull Project project,
                                                                  @NotNull ToolWindow toolWindow,
                                                                  Consumer<Project> consumer) {
        createSearchMainPanel(project, toolWindow, consumer);
    }

    /**
     * Create panel
     */
    private static void createSearchMainPanel(@NotNull Project project,
                                              @NotNull ToolWindow toolWindow,
                                              Consumer<Project> consumer) {
        ContentFactory contentFactory = ContentFactory.SERVICE.getInstance();

        log.info("create window panel for project: " + project.getBasePath());

        QoderToolWindowPanel mainPanel = new QoderToolWindowPanel(project);

        // NOTE: must init this after created
        mainPanel.delayInit();

        // Marking the content not closeable keeps users from closing it from the tool window.
        Content content = contentFactory.createContent(mainPanel.getMainPanel(), I18NConstant.MAIN_CONTENT_NAME, false);
        content.setCloseable(false);
        toolWindow.setTitle(I18NConstant.COSY_PLUGIN_NAME);
        toolWindow.getContentManager().addContent(content);

        createToolWindowActions(project, toolWindow);
        // A null consumer, as passed by createToolWindowContent, is skipped.
        if (Objects.nonNull(consumer)) {
            consumer.consume(project);
        }

        // 切换聚焦到工具窗口
        project.getMessageBus().connect().subscribe(ToolWindowManagerListener.TOPIC, new ToolWindowManagerListener() {

            @Override
            public void toolWindowShown(@NotNull ToolWindow toolWindow) {
                if (Constants.PLUGIN_NAME.equals(toolWindow.getId())) {
                    mainPanel.getCurrentChatPanel().getInputPanel().setTextFocus();
                }
            }
        });
    }

    /**
     * The VPC_ENABLED build feature, false by default, selects which title action group to
     * install. If ActionManager has no action under the lower-cased id, the title actions are left
     * unchanged.
     */
    private static void createToolWindowActions(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        // add actions
        AnAction action = null;
        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            action = ActionManager.getInstance().getAction(ActionUtil.getActionIdWithLowerCase("cosyToolWindowTitleActionsVpcGroup"));
        } else {
            action = ActionManager.getInstance().getAction(ActionUtil.getActionIdWithLowerCase("cosyToolWindowTitleActionsGroup"));
        }
        if (action != null) {
            List<AnAction> actions = new ArrayList<>();
            actions.add(action);
            toolWindow.setTitleActions(actions);
        }
    }
}
