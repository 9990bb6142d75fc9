/*
 * Opens the plugin's chat tool window and immediately sends a free-input request tagged with a
 * single agent tag, without any editor context. The request is recorded in telemetry first, then
 * the welcome-window flag is turned off, and only afterwards is the UI work deferred to the event
 * thread. If the main content panel does not exist yet, it is created and the request is published
 * on the new panel owner's message bus once the panel exists; otherwise the window is shown and
 * the request goes out on the project's bus.
 */
package com.tordenix.intellij.qoder.chat.action;

import com.tordenix.intellij.qoder.chat.enums.AgentTagEnum;
import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.enums.TaskDefinitionTypeEnum;
import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.chat.model.ChatContext;
import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.service.TelemetryService;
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

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementing UpdateInBackground lets the platform run this action's update off the event thread;
 * the default update is not overridden.
 */
public class QoderHrefAction extends AnAction implements UpdateInBackground {

    private static final Logger log = Logger.getInstance(QoderHrefAction.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {

        Project project = e.getProject();
        // Without a project there is nowhere to send the request, so the action logs and stops.
        if (project == null) {
            log.error("Cannot find project in CosyLingmaHrefAction.");
            return;
        }
        // Only the locale is set, so the context has no session id and the telemetry call below
        // receives null for it.
        ChatContext chatContext = ChatContext.builder().localeLanguage(Locale.getDefault().getLanguage()).build();
        String chatTask = ChatTaskEnum.FREE_INPUT.getName();
        // The input has no free text and no extra items; its one tag is the agent tag, so the
        // request is routed to that agent.
        ChatAskInput chatAskInput = new ChatAskInput(null, Collections.singletonList(ChatAskTag.buildTag(AgentTagEnum.LINGMA.getId(), AgentTagEnum.LINGMA.getName())), List.of());
        GenerateInput genInput = new GenerateInput(ChatTaskEnum.FREE_INPUT.getDisplayText(), chatTask, chatContext, chatAskInput);
        // Marks the request as a system command rather than text the user typed.
        genInput.setTaskDefinitionType(TaskDefinitionTypeEnum.System_COMMAND.getType());
        // The same request id goes to both telemetry and the later publish call, so the two can be
        // matched up.
        String requestId = ChatSessionUtil.getRequestId(SessionTypeEnum.CHAT.getType());
        TelemetryService.getInstance().telemetryChatTask(project, TrackEventTypeEnum.CHAT_TRIGGER_QUICK_BUTTON, requestId,
                chatContext.getSessionId(), chatTask, genInput, SessionTypeEnum.CHAT.getTelemetryType());
        // Cleared before the window is opened, which presumably stops the panel from showing its
        // welcome screen over the request that is about to be sent.
        CosyCacheKeys.NEED_INIT_WELCOME_WINDOW.set(project, false);
        // Looked up or registered here, outside invokeLater, so the lambda captures an already
        // resolved window.
        ToolWindow finalToolWindow = getToolWindow(project);

        // Content lookup, panel creation and message publishing all touch Swing components, so
        // they run later on the event dispatch thread.
        ApplicationManager.getApplication().invokeLater(
                () -> {
                    if (finalToolWindow != null) {
                        Content searchContent = finalToolWindow.getContentManager().findContent(I18NConstant.MAIN_CONTENT_NAME);
                        // A missing main content means the panel has not been built yet;
                        // publishing to the project bus at that point could reach no listener, so
                        // the publish is passed as a callback that runs after creation.
                        if (searchContent == null) {
                            SearchToolWindowFactory.createSearchMainPanelAndGenerateContentForm(project,
                                    finalToolWindow,
                                    panelOwner -> ((AnyGenerateNotifier) (panelOwner).getMessageBus()
                                            .syncPublisher(AnyGenerateNotifier.ANY_GENERATE_NOTIFICATION))
                                            .anyGenerate(null, genInput, requestId, true));
                        } else {
                            SearchToolWindowFactory.showToolWindow(project);
                            ((AnyGenerateNotifier) (project.getMessageBus()
                                    .syncPublisher(AnyGenerateNotifier.ANY_GENERATE_NOTIFICATION)))
                                    .anyGenerate(null, genInput, requestId, true);
                        }
                    }
                }
        );
    }

    /**
     * Returns the existing plugin tool window, registering a closable right-anchored one with the
     * plugin's icon when none exists. It can still be null if registration does not make the
     * window findable.
     */
    @Nullable
    private static ToolWindow getToolWindow(Project project) {
        ToolWindow toolWindow = ToolWindowManager.getInstance(project)
                .getToolWindow(Constants.PLUGIN_NAME);
        if (toolWindow == null) {
            ToolWindowManager.getInstance(project).registerToolWindow(
                    RegisterToolWindowTask.closable(Constants.PLUGIN_NAME, CommonIcons.AI, ToolWindowAnchor.RIGHT));
            // The lookup is repeated, rather than the object returned by registration being used.
            toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        }
        return toolWindow;
    }
}
