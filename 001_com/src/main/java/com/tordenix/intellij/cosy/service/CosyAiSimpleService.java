/*
 * Opens the plugin's chat tool window and submits a question to it as either a free-ask task or an
 * agent task. Each call builds a chat context with no session id and the plugin's language, and
 * records a telemetry event under a new random request id. It then clears the welcome-window flag
 * and looks up the tool window. Later, on the UI thread, it either creates the main chat panel and
 * publishes the generate request once that panel exists, or reuses the existing panel and
 * publishes straight away. The only state is the project, and getInstance builds a new object on
 * every call.
 */
package com.tordenix.intellij.cosy.service;

import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.model.ChatContext;
import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.search.enums.SearchActionTypeEnum;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.search.result.SearchContext;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.SearchToolWindowFactory;
import com.tordenix.intellij.qoder.ui.search.enums.OperationEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.ui.search.topic.AnyGenerateNotifier;
import com.tordenix.intellij.qoder.util.IDEUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;

import java.util.UUID;
import com.tordenix.intellij.qoder.service.TelemetryService;

public class CosyAiSimpleService {

    private final Project project;

    public CosyAiSimpleService(Project project) {
        this.project = project;
    }

    public static CosyAiSimpleService getInstance(Project project) {
        return new CosyAiSimpleService(project);
    }

    public void triggerAsk(String question) {
        triggerAgent(ChatTaskEnum.FREE_ASK, question);
    }

    public void triggerAgent(String question) {
        triggerAgent(ChatTaskEnum.AI_ASSISTANT_AGENT_TASK, question);
    }

    /**
     * Two different names are taken from the enum: name() becomes the task key inside
     * GenerateInput, while getName() is what telemetry records.
     */
    private void triggerAgent(ChatTaskEnum taskEnum, String question) {
        SearchToolWindowFactory.showToolWindow(project);
        // The session id is left null, so the telemetry call below also receives null as its
        // session id.
        ChatContext chatContext = ChatContext.builder()
                .sessionId(null)
                .localeLanguage(CosyBundle.getPluginLanguage())
                .build();
        GenerateInput genInput = new GenerateInput(question, taskEnum.name(), chatContext);
        SearchContext searchContext = new SearchContext(OperationEnum.CLEAR_AND_ADD.text, SearchActionTypeEnum.SEARCH_BAR_TRIGGER.getType());
        // One request id is shared by the telemetry record and the anyGenerate publication, which
        // ties the two to the same request.
        String requestId = UUID.randomUUID().toString();
        TelemetryService.getInstance().telemetryChatTask(project, TrackEventTypeEnum.CHAT_FREE_INPUT, requestId, chatContext.getSessionId(), taskEnum.getName(), genInput, SessionTypeEnum.CHAT.getTelemetryType());
        // The flag is cleared before the tool-window lookup, so it stays false even when the
        // lookup fails and nothing is published.
        CosyCacheKeys.NEED_INIT_WELCOME_WINDOW.set(project, false);
        final ToolWindow finalToolWindow = IDEUtil.getLingmaToolWindow(project);
        // When no tool window is found, the question is dropped without notice, but telemetry has
        // already been sent.
        if (finalToolWindow == null) {
            return;
        }
        // The panel check and the publish run later through invokeLater, so this method returns
        // before the question reaches any subscriber.
        ApplicationManager.getApplication().invokeLater(()->{
            //没有对话窗口自动创建
            if (finalToolWindow.getContentManager().findContent(I18NConstant.MAIN_CONTENT_NAME) == null) {
                // With no main content, the publish is handed over as a callback that the factory
                // runs once the panel is built, using the message bus of the object it passes in.
                SearchToolWindowFactory.createSearchMainPanelAndGenerateContentForm(project, finalToolWindow, p -> p.getMessageBus().syncPublisher(AnyGenerateNotifier.ANY_GENERATE_NOTIFICATION).anyGenerate(searchContext, genInput, requestId, true));
            } else {
                SearchToolWindowFactory.showToolWindow(project);
                // Both branches pass true as the last argument, so the request is treated the same
                // whichever way the panel was found.
                project.getMessageBus().syncPublisher(AnyGenerateNotifier.ANY_GENERATE_NOTIFICATION).anyGenerate(searchContext, genInput, requestId, true);
            }
        });
    }

}
