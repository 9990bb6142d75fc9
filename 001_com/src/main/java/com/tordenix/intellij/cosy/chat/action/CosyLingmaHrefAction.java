/*
 * Turns an IDE action into a free-input chat request that runs in the plugin's tool window.
 * actionPerformed builds a GenerateInput for the FREE_INPUT task, logs a telemetry event under a
 * fresh request id and clears the welcome-window flag. It then gets the tool window through
 * getToolWindow, which registers the window if it is missing. The UI work is deferred to the event
 * thread. There the request is published either to a newly built main panel or, when the panel
 * already exists, on the project message bus.
 */
package com.tordenix.intellij.cosy.chat.action;

import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.enums.TaskDefinitionTypeEnum;
import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.chat.model.ChatContext;
import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.SearchToolWindowFactory;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.ui.search.topic.AnyGenerateNotifier;
import com.tordenix.intellij.qoder.util.ChatSessionUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.RegisterToolWindowTask;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;

import icons.CommonIcons;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CosyLingmaHrefAction extends AnAction implements UpdateInBackground {
    private static final Logger log = Logger.getInstance(CosyLingmaHrefAction.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // A null project is logged as an error and the action stops, so no telemetry is sent and
        // no window is touched.
        Project project = e.getProject();
        if (project == null) {
            log.error("Cannot find project in CosyLingmaHrefAction.");
            return;
        }
        // Only the locale language is set here, so the session id that goes to telemetry below
        // comes from this newly built context.
        ChatContext chatContext = ChatContext.builder().localeLanguage(Locale.getDefault().getLanguage()).build();
        String chatTask = ChatTaskEnum.FREE_INPUT.getName();
        // The ask input is empty: a null first argument and two empty lists. The visible text
        // comes from FREE_INPUT's display text.
        ChatAskInput chatAskInput = new ChatAskInput(null, List.of(), List.of());
        GenerateInput genInput = new GenerateInput(ChatTaskEnum.FREE_INPUT.getDisplayText(),chatTask, chatContext,chatAskInput);
        genInput.setTaskDefinitionType(TaskDefinitionTypeEnum.System_COMMAND.getType());
        // One request id is used for both the telemetry call and the anyGenerate publication, so
        // the two share an identifier.
        String requestId = ChatSessionUtil.getRequestId(SessionTypeEnum.CHAT.getType());
        TelemetryService.getInstance().telemetryChatTask(project, TrackEventTypeEnum.CHAT_TRIGGER_QUICK_BUTTON, requestId, chatContext.getSessionId(), chatTask, genInput, SessionTypeEnum.CHAT.getTelemetryType());
        //如果直接打开|启动之后，就需要清空，打开之后就不需要了
        CosyCacheKeys.NEED_INIT_WELCOME_WINDOW.set(project, false);
        // The lookup, and any registration, happens on the calling thread before invokeLater, so
        // the lambda captures the final window reference.
        ToolWindow finalToolWindow = getToolWindow(project);
        ApplicationManager.getApplication().invokeLater(() -> {
            // A window that could not be found even after registration ends the action silently.
            if (finalToolWindow == null) {
                return;
            }
            // Main content missing by name means the panel has not been built for this window yet.
            // The request is published inside the creation callback, on the bus of the object
            // handed to it, so it is sent only once the panel exists.
            if (finalToolWindow.getContentManager().findContent(I18NConstant.MAIN_CONTENT_NAME) == null) {
                SearchToolWindowFactory.createSearchMainPanelAndGenerateContentForm(project, finalToolWindow, it -> {
                    it.getMessageBus().syncPublisher(AnyGenerateNotifier.ANY_GENERATE_NOTIFICATION).anyGenerate(null, genInput, requestId, true);
                });
            } else {
                // The window is shown before the synchronous publish, so generation starts with
                // the window visible.
                SearchToolWindowFactory.showToolWindow(project);
                project.getMessageBus().syncPublisher(AnyGenerateNotifier.ANY_GENERATE_NOTIFICATION).anyGenerate(null, genInput, requestId, true);
            }
        });
    }

    @Nullable
    private static ToolWindow getToolWindow(Project project) {
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        if (toolWindow == null) {
            ToolWindowManager.getInstance(project).registerToolWindow(RegisterToolWindowTask.closable(Constants.PLUGIN_NAME, CommonIcons.AI, ToolWindowAnchor.RIGHT));
            toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        }
        return toolWindow;
    }
}
