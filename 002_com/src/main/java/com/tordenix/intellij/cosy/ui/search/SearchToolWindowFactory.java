/*
 * Creates and controls the plugin's side tool window. The platform calls createToolWindowContent,
 * which builds a LingmaToolWindowPanel, wraps it in a non-closeable content tab, sets the title
 * and installs a title-bar action group chosen by a feature flag. registerToolWindow adds the
 * window to the project's manager, and the static show and hide helpers find it again by the same
 * Constants.PLUGIN_NAME id, so all of them depend on that one id.
 * createSearchMainPanelAndGenerateContentForm runs the same build, then hands the project to a
 * caller's callback once the content is in place.
 */
package com.tordenix.intellij.cosy.ui.search;

import com.tordenix.intellij.cosy.common.BuildFeature;
import com.tordenix.intellij.cosy.common.CosyConfig;
import com.tordenix.intellij.cosy.ui.search.topic.LingmaOpenToolWindowNotifier;
import com.tordenix.intellij.cosy.util.ActionUtil;
import com.tordenix.intellij.cosy.util.ReflectUtil;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.RegisterToolWindowTask;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.util.Consumer;

import icons.CommonIcons;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SearchToolWindowFactory implements DumbAware, ToolWindowFactory {

    private static final Logger log = Logger.getInstance(SearchToolWindowFactory.class);

    /**
     * Does nothing when no window with that id is registered yet. Otherwise it shows the window
     * and then notifies, synchronously, every listener on the project message bus topic that the
     * window was opened.
     */
    public static void showToolWindow(Project project) {
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        if (toolWindow != null) {
            toolWindow.show(null);
            project.getMessageBus().syncPublisher(LingmaOpenToolWindowNotifier.LINGMA_OPEN_TOOL_WINDOW_NOTIFIER_TOPIC)
                    .openToolWindow();
        }
    }

    public static void hideToolWindow(Project project) {
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        // The visibility check means hide is only called on a window that is currently shown.
        if (toolWindow != null && toolWindow.isVisible()) {
            toolWindow.hide(null);
        }
    }


    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        // The platform entry point passes no callback.
        createSearchMainPanel(project, toolWindow, null);
    }


    public static void createSearchMainPanelAndGenerateContentForm(@NotNull Project project,
                                                                   @NotNull ToolWindow toolWindow,
                                                                   Consumer<Project> consumer) {
        createSearchMainPanel(project, toolWindow, consumer);

    }

    private static void createSearchMainPanel(@NotNull Project project,
                                              @NotNull ToolWindow toolWindow,
                                              Consumer<Project> consumer) {
        ContentFactory contentFactory = ContentFactory.SERVICE.getInstance();

        log.info("create window panel for project: " + project.getBasePath());
        LingmaToolWindowPanel mainPanel = new LingmaToolWindowPanel(project);
        mainPanel.delayInit();
        Content content = contentFactory.createContent(mainPanel.getMainPanel(), I18NConstant.MAIN_CONTENT_NAME, false);
        // The tab added here cannot be closed by the user.
        content.setCloseable(false);

        toolWindow.setTitle(I18NConstant.COSY_PLUGIN_NAME);
        toolWindow.getContentManager().addContent(content);
        createToolWindowActions(project, toolWindow);

        // The callback runs last, after the content and title actions exist, and is skipped when
        // null, as it is on the platform path.
        if (consumer != null) {
            consumer.consume(project);
        }
    }

    private static void createToolWindowActions(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        AnAction action = null;
        // The VPC build flag defaults to false when unset, and then the standard group is used.
        // Both ids pass through ActionUtil.getActionIdWithLowerCase before lookup.
        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            action = ActionManager.getInstance().getAction(ActionUtil.getActionIdWithLowerCase("cosyToolWindowTitleActionsVpcGroup"));
        } else {
            action = ActionManager.getInstance().getAction(ActionUtil.getActionIdWithLowerCase("cosyToolWindowTitleActionsGroup"));
        }
        // If the action manager has no action under that id, the window's title actions are left
        // untouched.
        if (action != null) {
            List<AnAction> actions = new ArrayList<>();
            actions.add(action);
            toolWindow.setTitleActions(actions);
        }
    }

    @SuppressWarnings({"JavaReflectionInvocation", "JavaReflectionMemberAccess"})
    public static void registerToolWindow(Project project) {
        // The task describes a closable window with the AI icon, anchored to the right side, under
        // the same id that showToolWindow and hideToolWindow look up.
        ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);

        // registerToolWindow(RegisterToolWindowTask) is invoked reflectively on the manager instance
        ReflectUtil.callMethod(toolWindowManager,
                "registerToolWindow",
                new Class[]{RegisterToolWindowTask.class},
                RegisterToolWindowTask.closable(Constants.PLUGIN_NAME, CommonIcons.AI, ToolWindowAnchor.RIGHT)
        );
    }
}
