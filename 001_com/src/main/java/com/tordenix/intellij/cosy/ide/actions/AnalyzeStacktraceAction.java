/*
 * Takes the whole text of the focused console, wraps it in a fenced code block tagged with a
 * guessed language, and sends it to the chat tool window as an error-explanation question in a new
 * session. After recording telemetry, it runs on the event dispatch thread: it either builds the
 * main chat panel and publishes the request from the creation callback, or publishes it straight
 * away on the project message bus if the panel already exists.
 */
package com.tordenix.intellij.cosy.ide.actions;

import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.model.ChatContext;
import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.search.enums.SearchActionTypeEnum;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.search.result.SearchContext;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.SearchToolWindowFactory;
import com.tordenix.intellij.qoder.ui.search.enums.OperationEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.ui.search.topic.AnyGenerateNotifier;
import com.tordenix.intellij.qoder.util.IDEUtil;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;

import java.util.UUID;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * 分析异常堆栈
 */
public class AnalyzeStacktraceAction extends AuthorizedAnAction {

    @Override
    public void doActionPerformed(@NotNull AnActionEvent e,@NotNull Project myProject) {
        ConsoleView consoleView = e.getData(LangDataKeys.CONSOLE_VIEW);
        String errorInformation;
        // Only ConsoleViewImpl exposes getText here; any other console type, or no console, ends
        // the action silently.
        if (consoleView instanceof ConsoleViewImpl) {
            errorInformation = ((ConsoleViewImpl) consoleView).getText();
        } else {
            return;
        }
        if (errorInformation.isEmpty()) {
            return;
        }
        //显示问答框
        SearchToolWindowFactory.showToolWindow(myProject);
        ChatContext chatContext = ChatContext.builder().sessionId(null).localeLanguage(CosyBundle.getPluginLanguage()).build();
        //   将异常信息包含在代码块中
        String stackTraceName = "stacktrace";
        // A java.lang. substring or the heuristic gives javastacktrace, Node path markers give
        // jsstacktrace, and anything else stays stacktrace. Java is checked first, so mixed output
        // is tagged as Java.
        if (errorInformation.contains("java.lang.") || isJavaStackTrace(errorInformation)) {
            stackTraceName = "javastacktrace";
        } else if (errorInformation.contains("node_modules/") || errorInformation.contains("node:internal/")) {
            stackTraceName = "jsstacktrace";
        }
        // The result is the localized ask text and a colon, then a fence opened with the tag, the
        // console text, and a closing fence.
        String errorPrompt = String.format("%s:\n```%s\n%s\n```\n",
                I18NConstant.ACTION_TRIGGER_ERROR_INFO_ASK, stackTraceName, errorInformation);
        GenerateInput genInput = new GenerateInput(errorPrompt, ChatTaskEnum.ERROR_INFO_ASK.name(), chatContext);
        genInput.setNewSession(true);
        SearchContext context = new SearchContext(
                OperationEnum.CLEAR_AND_ADD.text,
                SearchActionTypeEnum.RIGHT_CLICK_TRIGGER.getType()
        );
        // The same random id ties the telemetry event to the generate request published later.
        String requestId= UUID.randomUUID().toString();
        //telemetry
        TelemetryService.getInstance().telemetryChatTask(myProject, TrackEventTypeEnum.CHAT_ERROR_INFO_ASK,
                requestId, chatContext.getSessionId(),
                ChatTaskEnum.ERROR_INFO_ASK.getName(), genInput, SessionTypeEnum.CHAT.getTelemetryType());
        CosyCacheKeys.NEED_INIT_WELCOME_WINDOW.set(myProject, false);
        ToolWindow finalToolWindow = IDEUtil.getLingmaToolWindow(myProject);
        if (finalToolWindow != null) {
            boolean isVpc = CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false);
            ApplicationManager.getApplication().invokeLater(() -> {
                // When the main content is missing, publishing is deferred to the callback given
                // to the panel factory.
                if (finalToolWindow.getContentManager().findContent(I18NConstant.MAIN_CONTENT_NAME) == null) {
                    SearchToolWindowFactory.createSearchMainPanelAndGenerateContentForm(myProject, finalToolWindow, (project -> {
                        ((AnyGenerateNotifier) project.getMessageBus().syncPublisher(AnyGenerateNotifier.ANY_GENERATE_NOTIFICATION)).anyGenerate(context, genInput,
                                requestId, isVpc);
                    }));
                } else {
                    SearchToolWindowFactory.showToolWindow(myProject);
                    ((AnyGenerateNotifier) myProject.getMessageBus().syncPublisher(AnyGenerateNotifier.ANY_GENERATE_NOTIFICATION)).anyGenerate(context,
                            genInput, requestId, isVpc);
                }
            });
        }
    }

    /**
     * Counts evidence line by line after trimming. A Caused by line returns true at once. An at
     * line counts only with a .java file and line number, Native Method or Unknown Source. Any
     * other line counts if it begins with a name ending in Exception, Error or Throwable. Two hits
     * return true. For example, 'java.io.IOException: x' followed by 'at a.B.c(B.java:5)' gives 1
     * then 2, so true; a lone exception line, Kotlin .kt frames alone, or empty input give false.
     */
    public static boolean isJavaStackTrace(@NotNull String errorText) {
        String[] lines = errorText.split("\\r?\\n");
        int matchCount = 0;

        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty()) continue;

            // Caused by 检测
            if (CAUSED_BY_PATTERN.matcher(line).find()) {
                return true;
            }

            if (line.startsWith("at ")) {
                if (AT_LINE_PATTERN.matcher(line).find() || AT_NATIVE_PATTERN.matcher(line).find()) {
                    matchCount++;
                }
            } else if (EXCEPTION_PATTERN.matcher(line).find()) {
                matchCount++;
            }

            if (matchCount >= 2) return true;
        }
        return false;
    }

    // 预编译正则
    private static final Pattern AT_LINE_PATTERN = Pattern.compile("^\\s*at\\s+[\\w.$]+\\.[\\w$]+\\([\\w$]+\\.java:\\d+\\)");
    private static final Pattern AT_NATIVE_PATTERN = Pattern.compile("^\\s*at\\s+[\\w.$]+\\.[\\w$]+\\((Native Method|Unknown Source)\\)");
    /**
     * There is no end anchor, so lines such as 'MyError: x' or 'java.lang.Throwable' match.
     */
    private static final Pattern EXCEPTION_PATTERN = Pattern.compile("^[\\w.$]*(Exception|Error|Throwable)");
    private static final Pattern CAUSED_BY_PATTERN = Pattern.compile("^\\s*Caused by:\\s+[\\w.$]*(Exception|Error|Throwable)");
}
