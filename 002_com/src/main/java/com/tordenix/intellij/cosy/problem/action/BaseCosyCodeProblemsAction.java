/*
 * Shared default logic for actions that send code problems to the chat tool window. solveProblems
 * turns error messages into a numbered question, builds a chat context through buildChatContext,
 * and records telemetry. It then makes sure the plugin tool window exists and publishes a generate
 * request on the event thread. Implementers can override buildChatContext and needClearContext;
 * the latter decides whether the published request clears the previous context.
 */
package com.tordenix.intellij.cosy.problem.action;

import com.tordenix.intellij.cosy.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.cosy.chat.model.ChatContext;
import com.tordenix.intellij.cosy.problem.model.CodeProblemSolveChatContext;
import com.tordenix.intellij.cosy.problem.model.ErrorMessageWithCodeLine;
import com.tordenix.intellij.cosy.search.enums.SearchActionTypeEnum;
import com.tordenix.intellij.cosy.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.cosy.search.result.SearchContext;
import com.tordenix.intellij.cosy.service.TelemetryService;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.SearchToolWindowFactory;
import com.tordenix.intellij.cosy.ui.search.enums.OperationEnum;
import com.tordenix.intellij.cosy.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.ui.search.model.GenerateInput;
import com.tordenix.intellij.cosy.ui.search.topic.AnyGenerateNotifier;
import com.tordenix.intellij.cosy.util.FileUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.RegisterToolWindowTask;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.psi.PsiFile;

import icons.CommonIcons;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public interface BaseCosyCodeProblemsAction {

    /**
     * Does nothing when errorMessages is null or empty, or when the code carried by
     * errorMessageWithCodeLine is blank; errorMessageWithCodeLine itself is dereferenced and must
     * not be null.
     */
    default void solveProblems(Project project, PsiFile psiFile,  List<String> errorMessages,
                               ErrorMessageWithCodeLine errorMessageWithCodeLine, TrackEventTypeEnum trackEventTypeEnum) {
        if (CollectionUtils.isEmpty(errorMessages)) {
            return;
        }
        String code = errorMessageWithCodeLine.getCode();
        if (StringUtils.isBlank(code)) {
            return;
        }

        // One random id per call is passed both to telemetry and to the generate request, tying
        // the two together.
        String requestId = UUID.randomUUID().toString();
        ChatContext chatContext = buildChatContext(project, psiFile, code, errorMessages, errorMessageWithCodeLine);
        // The search context asks the receiver to clear and add, and tags the request as triggered
        // from console problems.
        SearchContext context = new SearchContext(OperationEnum.CLEAR_AND_ADD.text, SearchActionTypeEnum.CONSOLE_PROBLEMS_TRIGGER.getType());
        StringBuilder questionText = new StringBuilder();
        questionText.append(CosyBundle.message("code.problems.solve.text"));
        questionText.append("\n");
        // Numbers messages from 1: for messages "A" and "B" the question is the bundle heading, a
        // newline, then "1. A\n2. B\n".
        for (int i = 0; i < errorMessages.size(); i++) {
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append(i + 1);
            errorMessage.append(". ");
            errorMessage.append(errorMessages.get(i));
            errorMessage.append("\n");
            questionText.append(errorMessage);
        }

        GenerateInput genInput = new GenerateInput(questionText.toString(), ChatTaskEnum.CODE_PROBLEM_SOLVE.getName(), chatContext);
        // Telemetry type is DEVELOPER only when the input's session tab equals "AiDeveloper",
        // otherwise CHAT; with the default buildChatContext the session id is null.
        TelemetryService.getInstance().telemetryChatTask(project, trackEventTypeEnum, requestId, chatContext.getSessionId(), ChatTaskEnum.CODE_PROBLEM_SOLVE.getName(),
                genInput, "AiDeveloper".equals(genInput.getSessionTab()) ? SessionTypeEnum.DEVELOPER.getTelemetryType() : SessionTypeEnum.CHAT.getTelemetryType());

        // If the plugin tool window is not registered, it is registered as a closable window
        // anchored on the right and then looked up again.
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        if (toolWindow == null) {
            ToolWindowManager.getInstance(project).registerToolWindow(
                    RegisterToolWindowTask.closable(Constants.PLUGIN_NAME, CommonIcons.AI, ToolWindowAnchor.RIGHT));
            toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        }

        // The lambda needs an effectively final reference, so the possibly reassigned variable is
        // copied.
        ToolWindow finalToolWindow = toolWindow;
        // Tool window content work is deferred to the event thread; if the window is still missing
        // there, nothing is published.
        ApplicationManager.getApplication().invokeLater(() -> {
            if (finalToolWindow != null) {
                // Without main content, the panel is created first and the request is published
                // from the callback, on the project the callback receives; otherwise the window is
                // shown and the request is published at once.
                if (finalToolWindow.getContentManager().findContent(I18NConstant.MAIN_CONTENT_NAME) == null) {
                    SearchToolWindowFactory.createSearchMainPanelAndGenerateContentForm(project, finalToolWindow,
                            contentProject -> contentProject.getMessageBus()
                                    .syncPublisher(AnyGenerateNotifier.ANY_GENERATE_NOTIFICATION)
                                    .anyGenerate(context,genInput,requestId,needClearContext()));
                } else {
                    SearchToolWindowFactory.showToolWindow(project);
                    project.getMessageBus()
                            .syncPublisher(AnyGenerateNotifier.ANY_GENERATE_NOTIFICATION)
                            .anyGenerate(context,genInput,requestId,needClearContext());
                }
            }
        });
    }

    /**
     * File path is null when there is no PsiFile or it has no virtual file, and file code is null
     * without a PsiFile. The locale comes from the JVM default, and the single code line is
     * wrapped in a one-element list.
     */
    default CodeProblemSolveChatContext buildChatContext(Project project, PsiFile psiFile, String code,
                                                         List<String> errorMessages, ErrorMessageWithCodeLine errorMessageWithCodeLine){
        return CodeProblemSolveChatContext.builder()
                .fileLanguage(FileUtil.getLanguageFileType(project))
                .filePath(psiFile != null && psiFile.getVirtualFile() != null ? psiFile.getVirtualFile().getPath() : null)
                .sessionId(null)
                .sourceCode(code)
                .localeLanguage(Locale.getDefault().getLanguage())
                .errorMessages(errorMessages)
                .fileCode(psiFile == null ? null : psiFile.getText())
                .errorMessageWithCodeLines(Collections.singletonList(errorMessageWithCodeLine))
                .build();
    }

    /**
     * Defaults to clearing the previous chat context for every request.
     */
    default boolean needClearContext() {
        return true;
    }
}
