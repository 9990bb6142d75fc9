/*
 * Turns a list of problem messages plus the code they refer to into a request to the plugin's chat
 * tool window. solveProblems checks its input and builds a chat context through buildChatContext.
 * It then formats a numbered question, records telemetry, and makes sure the tool window is
 * registered. Finally it publishes an any-generate event on the project message bus, on the UI
 * thread. Implementers gather the problems themselves, and they may override needClearContext to
 * decide whether the chat history is cleared first.
 */
package com.tordenix.intellij.qoder.problem.action;

import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.model.ChatContext;
import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.qoder.problem.model.CodeProblemSolveChatContext;
import com.tordenix.intellij.qoder.problem.model.ErrorMessageWithCodeLine;
import com.tordenix.intellij.qoder.search.enums.SearchActionTypeEnum;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.search.result.SearchContext;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.SearchToolWindowFactory;
import com.tordenix.intellij.qoder.ui.search.enums.OperationEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.ui.search.topic.AnyGenerateNotifier;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.RegisterToolWindowTask;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.psi.PsiFile;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * base class for error recovery action
 * we has two error handling actions now, one is intentionAction at window edit window
 * the other is treePopupAction at problem window
 */
public interface BaseCosyCodeProblemsAction {

    /**
     * Returns silently, with no telemetry and no UI, when there are no messages or the entry's
     * code is blank, so callers may pass empty results straight through.
     */
    default void solveProblems(Project project, PsiFile psiFile, List<String> errorMessageList, ErrorMessageWithCodeLine errorMessageWithCodeLine, TrackEventTypeEnum trackEventTypeEnum) {
        if (CollectionUtils.isEmpty(errorMessageList)) {
            return;
        }

        String code = errorMessageWithCodeLine.getCode();
        if (StringUtils.isBlank(code)) {
            return;
        }

        // A fresh random id is made for every call; the same value goes to telemetry and to the
        // generate event, so the two can be matched.
        String sessionId = UUID.randomUUID().toString();
        // With the default buildChatContext, the context's session id is null, so telemetry
        // receives null as its second id.
        ChatContext chatContext = buildChatContext(project, psiFile, code, errorMessageList, errorMessageWithCodeLine);
        SearchContext context = new SearchContext(OperationEnum.CLEAR_AND_ADD.text, SearchActionTypeEnum.CONSOLE_PROBLEMS_TRIGGER.getType());

        // For the messages "A" and "B", the question is the localized header line followed by "1.
        // A\n2. B\n"; the numbering is 1-based through i + 1.
        StringBuilder question = new StringBuilder();
        question.append(CosyBundle.message("code.problems.solve.text"));
        question.append("\n");

        for (int i = 0; i < errorMessageList.size(); i++) {
            StringBuilder problem = new StringBuilder();
            problem.append(i + 1);
            problem.append(". ");
            problem.append(errorMessageList.get(i));
            problem.append("\n");
            question.append(problem);
        }

        // Telemetry below reports the developer session type only when the input's session tab
        // equals "AiDeveloper", and the chat type otherwise.
        GenerateInput genInput = new GenerateInput(question.toString(), ChatTaskEnum.CODE_PROBLEM_SOLVE.getName(), chatContext);

        // telemetry
        TelemetryService.getInstance().telemetryChatTask(
                project,
                trackEventTypeEnum,
                sessionId,
                chatContext.getSessionId(),
                ChatTaskEnum.CODE_PROBLEM_SOLVE.getName(),
                genInput,
                "AiDeveloper".equals(genInput.getSessionTab()) ? SessionTypeEnum.DEVELOPER.getTelemetryType() : SessionTypeEnum.CHAT.getTelemetryType()
        );

        // If the window is not registered yet, it is registered as a closable window on the right
        // with the AI icon and then fetched again; the result may still be null, which the later
        // check tolerates.
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);

        if (toolWindow == null) {
            RegisterToolWindowTask task = RegisterToolWindowTask.closable(Constants.PLUGIN_NAME, CommonIcons.AI, ToolWindowAnchor.RIGHT);
            ToolWindowManager.getInstance(project).registerToolWindow(task);
            toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        }

        // The lambda needs an effectively final copy, because toolWindow may be reassigned above.
        ToolWindow finalToolWindow = toolWindow;
        // The UI work is deferred to the event dispatch thread with invokeLater, so the caller
        // returns before the panel is shown or the event is sent.
        ApplicationManager.getApplication().invokeLater(() -> {
            if (finalToolWindow != null) {
                // When the main content does not exist yet, the panel is created first and the
                // event is published from its callback, so it is sent only once the panel exists;
                // otherwise the window is shown and the event is published directly.
                if (finalToolWindow.getContentManager().findContent(I18NConstant.MAIN_CONTENT_NAME) == null) {
                    SearchToolWindowFactory.createSearchMainPanelAndGenerateContentForm(project, finalToolWindow,
                            (pro) ->
                                    pro.getMessageBus()
                                            .syncPublisher(AnyGenerateNotifier.ANY_GENERATE_NOTIFICATION)
                                            .anyGenerate(context, genInput, sessionId, needClearContext()));
                } else {
                    SearchToolWindowFactory.showToolWindow(project);
                    project.getMessageBus()
                            .syncPublisher(AnyGenerateNotifier.ANY_GENERATE_NOTIFICATION)
                            .anyGenerate(context, genInput, sessionId, needClearContext());

                }
            }
        });
    }

    /**
     * filePath is null when the PSI file or its virtual file is missing, and fileCode is null
     * without a PSI file. The locale comes from the JVM default, and the single entry is wrapped
     * in a one-element list.
     */
    default CodeProblemSolveChatContext buildChatContext(Project project, PsiFile psiFile, String code, List<String> errorMessageList, ErrorMessageWithCodeLine errorMessageWithCodeLine) {
        return CodeProblemSolveChatContext.builder()
                .fileLanguage(FileUtil.getLanguageFileType(project))
                .filePath(psiFile != null && psiFile.getVirtualFile() != null ? psiFile.getVirtualFile().getPath() : null)
                .sessionId(null)
                .sourceCode(code)
                .localeLanguage(Locale.getDefault().getLanguage())
                .errorMessages(errorMessageList)
                .fileCode(psiFile == null ? null : psiFile.getText())
                .errorMessageWithCodeLines(Collections.singletonList(errorMessageWithCodeLine))
                .build();
    }

    /**
     * Defaults to clearing the context; both actions in this package override it with a feature
     * flag that defaults to false.
     */
    default boolean needClearContext() {
        return true;
    }
}
