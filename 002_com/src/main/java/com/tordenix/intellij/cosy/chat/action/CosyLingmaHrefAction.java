/*
 * Opens the plugin's tool window and starts a free-input chat addressed to the LINGMA agent tag.
 * It builds the GenerateInput and records a quick-button telemetry event under a fresh request id.
 * It then schedules UI work that publishes an anyGenerate event with that same input and id. If
 * the window has no main content yet, the panel is created first and the event is published from
 * its ready callback.
 */
package com.tordenix.intellij.cosy.chat.action;

import com.tordenix.intellij.qoder.chat.enums.AgentTagEnum;
import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.enums.TaskDefinitionTypeEnum;
import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.chat.model.ChatContext;
import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.cosy.service.TelemetryService;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.SearchToolWindowFactory;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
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
import com.intellij.ui.content.Content;

import icons.CommonIcons;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CosyLingmaHrefAction extends AnAction implements UpdateInBackground {
    private static final Logger log = Logger.getInstance(CosyLingmaHrefAction.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        // Without a project nothing can be shown, so the action logs and returns.
        if (project == null) {
            log.error("Cannot find project in CosyLingmaHrefAction.");
            return;
        }

        // construct params
        ChatContext chatContext = ChatContext.builder()
                .localeLanguage(Locale.getDefault().getLanguage()).build();
        String chatTask = ChatTaskEnum.FREE_INPUT.getName();
        // The only tag is the LINGMA agent tag; the element list is empty.
        ChatAskInput chatAskInput = new ChatAskInput(
                null, Collections.singletonList(ChatAskTag.buildTag(AgentTagEnum.LINGMA.getId(), AgentTagEnum.LINGMA.getName())),
                List.of());

        GenerateInput genInput = new GenerateInput(ChatTaskEnum.FREE_INPUT.getDisplayText(), chatTask, chatContext, chatAskInput);
        // Marks the request as a system command rather than a custom one.
        genInput.setTaskDefinitionType(TaskDefinitionTypeEnum.SYSTEM_COMMAND.getType());

        // track event
        String requestId = ChatSessionUtil.getRequestId(SessionTypeEnum.CHAT.getType());
        TelemetryService.getInstance().telemetryChatTask(
                project, TrackEventTypeEnum.CHAT_TRIGGER_QUICK_BUTTON, requestId, chatContext.getSessionId(), chatTask, genInput, SessionTypeEnum.CHAT.getTelemetryType());

        // The welcome window flag is cleared before the deferred UI task builds or shows the
        // window content.
        CosyCacheKeys.NEED_INIT_WELCOME_WINDOW.set(project, false);
        // Lookup and registration run on the calling thread, before the deferred task.
        ToolWindow finalToolWindow = getToolWindow(project);

        // Window work is deferred to the UI thread. If the tool window is still null, nothing is
        // shown and no event is published.
        ApplicationManager.getApplication().invokeLater(() -> {
            if (finalToolWindow != null) {
                Content mainContent = finalToolWindow.getContentManager()
                        .findContent(I18NConstant.MAIN_CONTENT_NAME);
                if (mainContent == null) {
                    // When the main content does not exist yet, the event is published through the
                    // callback's target message bus, only after the panel has been created.
                    SearchToolWindowFactory.createSearchMainPanelAndGenerateContentForm(project, finalToolWindow, target -> {
                        ((AnyGenerateNotifier) (target).getMessageBus()
                                .syncPublisher(AnyGenerateNotifier.ANY_GENERATE_NOTIFICATION))
                                .anyGenerate(null, genInput, requestId, true);
                    });
                } else {
                    // When the panel already exists, the window is shown and the event goes
                    // straight to the project message bus.
                    SearchToolWindowFactory.showToolWindow(project);
                    ((AnyGenerateNotifier) project.getMessageBus()
                            .syncPublisher(AnyGenerateNotifier.ANY_GENERATE_NOTIFICATION))
                            .anyGenerate(null, genInput, requestId, true);
                }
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
