/*
 * Turns usage events into ReportStatistic records and sends them through the project's language
 * service, but only while its session is open. Every public reporting method ends in send, which
 * fills in only the event type, request id, action type and a result number. Text changes are
 * queued per project and sent by flushTelemetryTextChange. initTelemetry sets up each project's
 * timer, and destroyTelemetry stops that timer and then sends what is left. One shared TypingStat
 * holds the keystroke pace, and timestamps keep the last time given for each type.
 */
package com.tordenix.intellij.qoder.service;

import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.qoder.search.enums.CompletionTriggerModeEnum;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.service.model.TextChangeContext;
import com.tordenix.intellij.qoder.service.model.TypingStat;
import com.tordenix.intellij.qoder.ui.search.track.ReportStatistic;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Usage events of the assistant, sent to the project's language server as statistics: chat
 * tasks and answers, completions and inline edits shown, taken or dropped, and text the assistant
 * added. Text changes are gathered and sent in batches by a timer a project.
 */
public class TelemetryService {

    private static final Logger LOG = Logger.getInstance(TelemetryService.class);

    /**
     * The first run comes one period after the timer is made and then once per period, which is
     * 60000 ms, or one minute.
     */
    private static final long FLUSH_PERIOD_MILLIS = 60_000L;

    /**
     * There is one timer per project, created as a daemon thread so it does not keep the JVM
     * running.
     */
    private final Map<Project, Timer> timers = new ConcurrentHashMap<>();

    /**
     * Holds the changes waiting to be sent, per project. Each flush removes the whole list, so the
     * next change starts a new one.
     */
    private final Map<Project, List<TextChangeContext>> textChanges = new ConcurrentHashMap<>();

    /**
     * Holds the last time in milliseconds for each type string. A later update replaces the
     * earlier one, and getTimestamp returns null for a type that was never set.
     */
    private final Map<String, Long> timestamps = new ConcurrentHashMap<>();

    private final TypingStat typeStat = new TypingStat();

    /**
     * The application service means one instance is shared by every open project.
     */
    public static TelemetryService getInstance() {
        return ApplicationManager.getApplication().getService(TelemetryService.class);
    }

    public void initTelemetry(Project project) {
        // computeIfAbsent creates the timer once per project, so a repeated call does not start a
        // second timer.
        timers.computeIfAbsent(project, p -> {
            Timer timer = new Timer("qoder-telemetry-" + p.getName(), true);
            timer.schedule(new TelemetryThread(p), FLUSH_PERIOD_MILLIS, FLUSH_PERIOD_MILLIS);
            return timer;
        });
    }

    public void destroyTelemetry(Project project) {
        // The timer is cancelled and removed before the final flush, so a later initTelemetry for
        // the same project starts a fresh one.
        Timer timer = timers.remove(project);
        if (timer != null) {
            timer.cancel();
        }
        flushTelemetryTextChange(project);
    }

    public TypingStat getTypeStat() {
        return typeStat;
    }

    public void updateTimestamp(String type, long timeMillis) {
        timestamps.put(type, timeMillis);
    }

    public Long getTimestamp(String type) {
        return timestamps.get(type);
    }

    /**
     * Sends one event with its data; the data's "actionType" names what was done.
     */
    public void telemetry(Project project, TrackEventTypeEnum eventType, String requestId, Map<String, String> data) {
        // Only actionType from data reaches the report, and the other keys are not sent. Null data
        // gives a null action type.
        String actionType = data == null ? null : data.get("actionType");
        send(project, eventType.getName(), requestId, actionType, 0);
    }

    public void telemetryChatTask(Project project, TrackEventTypeEnum eventType, String requestId, String sessionId,
                                  String chatTask, GenerateInput input, String sessionType) {
        // The chat task is sent as the action type. sessionId, input and sessionType are not part
        // of the report.
        send(project, eventType.getName(), requestId, chatTask, 0);
    }

    public void telemetrySessionId(Project project, TrackEventTypeEnum eventType, String requestId, String sessionId) {
        // The session id itself is sent as the action type.
        send(project, eventType.getName(), requestId, sessionId, 0);
    }

    public void telemetrySessionId(Project project, TrackEventTypeEnum eventType, String requestId, String sessionId,
                                   String sessionType) {
        // In this overload the session type, not the id, becomes the action type.
        send(project, eventType.getName(), requestId, sessionType, 0);
    }

    public void telemetrySessionId(Project project, TrackEventTypeEnum eventType, String requestId, String sessionId,
                                   String chatTask, String sessionType) {
        // When both a chat task and a session type are given, the chat task is the one sent.
        send(project, eventType.getName(), requestId, chatTask, 0);
    }

    public void telemetryChatModeSwitch(Project project, String requestId, String sessionId, String fromMode,
                                        String toMode, String sessionType) {
        // The action type records the switch as the two modes joined by an arrow, such as a->b.
        send(project, "chat_mode_switch", requestId, fromMode + "->" + toMode, 0);
    }

    public void telemetryChatModelClassSwitch(Project project, String requestId, String sessionId, String fromClass,
                                              String toClass, String sessionType, String type) {
        send(project, "chat_model_class_switch", requestId, fromClass + "->" + toClass, 0);
    }

    public void telemetryChatCodeAccept(Project project, TrackEventTypeEnum eventType, String requestId,
                                        String sessionId, String chatTask, String code) {
        // The result number is the code's length in characters, or 0 when code is null. A
        // 120-character snippet reports 120.
        send(project, eventType.getName(), requestId, chatTask, code == null ? 0 : code.length());
    }

    public void telemetryChatCodeExpand(Project project, TrackEventTypeEnum eventType, String requestId,
                                        String sessionId, String chatTask, String code) {
        send(project, eventType.getName(), requestId, chatTask, code == null ? 0 : code.length());
    }

    public void telemetryChatAskApply(Project project, String requestId, String sessionId, String filePath) {
        // The session id goes out as the action type, and filePath is not sent.
        send(project, "chat_ask_apply", requestId, sessionId, 0);
    }

    public void telemetryChatDelete(Project project, String requestId, String sessionId, String chatTask,
                                    String sessionType) {
        send(project, "chat_delete", requestId, chatTask, 0);
    }

    public void telemetryChatExport(Project project, String requestId, String sessionId, String chatTask,
                                    String format, String sessionType) {
        // The export format is the action type.
        send(project, "chat_export", requestId, format, 0);
    }

    public void telemetryChatPreviewAction(Project project, String requestId, String chatTask, String language,
                                           String action) {
        send(project, "chat_preview_action", requestId, action, 0);
    }

    public void telemetryChatPreviewResult(Project project, String requestId, String chatTask, String language,
                                           String result) {
        send(project, "chat_preview_result", requestId, result, 0);
    }

    public void telemetryOpenBrowser(Project project, TrackEventTypeEnum eventType, String target) {
        // A browser open has no request id, so null is sent, with the target as the action type.
        send(project, eventType.getName(), null, target, 0);
    }

    public void telemetryThrowable(Project project, String requestId, String throwableText) {
        // The throwable text travels as the action type under the fixed event name
        // plugin_exception.
        send(project, "plugin_exception", requestId, throwableText, 0);
    }

    public void telemetryNesShown(Project project, Object request) {
        send(project, "nes_shown", null, null, 0);
    }

    public void triggerCompletion(CompletionTriggerModeEnum mode, Editor editor, Object params) {
        // String.valueOf turns a null mode into the text "null" instead of failing.
        send(editor.getProject(), "completion_trigger", null, String.valueOf(mode), 0);
    }

    public void applyCompletion(Editor editor, Object item, int lineCount, int charCount) {
        // Only charCount is sent, as the result number; lineCount and the item are not.
        send(editor.getProject(), "completion_accept", null, null, charCount);
    }

    public void disposeCompletion(Object action, Editor editor, Object items, String commandName) {
        // The command name that led to the dispose becomes the action type.
        send(editor.getProject(), "completion_dispose", null, commandName, 0);
    }

    public void triggerInlineEdit(Object triggerMode, Editor editor, Object request, Object previousRequest) {
        send(editor.getProject(), "nes_trigger", null, String.valueOf(triggerMode), 0);
    }

    public void acceptInlineEdit(Editor editor, Object request) {
        send(editor.getProject(), "nes_accept", null, null, 0);
    }

    public void disposeInlineEdit(Editor editor, Object request, Object disposeAction, String commandName) {
        send(editor.getProject(), "nes_dispose", null, commandName, 0);
    }

    /**
     * Keeps the change for the next batch of its project.
     */
    public void telemetryTextChange(TextChangeContext context) {
        // A change without a project cannot be placed in any batch, so it is dropped.
        if (context == null || context.getProject() == null) {
            return;
        }
        textChanges.computeIfAbsent(context.getProject(), p -> new ArrayList<>()).add(context);
    }

    public void flushTelemetryTextChange(Project project) {
        // Removing the list takes the whole batch at once, and changes added afterwards go into a
        // new list for the next flush.
        List<TextChangeContext> changes = textChanges.remove(project);
        if (changes == null) {
            return;
        }
        for (TextChangeContext change : changes) {
            // Each change becomes one report, with its source (for example "typing") as the action
            // type and the added text's length as the result number.
            send(project, "text_change", null, change.getSource(), change.getAddedText() == null ? 0 : change.getAddedText().length());
        }
    }

    public void flushTelemetryMethodHintPerformance(Project project) {
    }

    private void send(Project project, String eventType, String requestId, String actionType, int resultNumber) {
        // When the project is null, has no language service, or has a closed session, the event is
        // dropped and nothing is kept for later.
        LanguageWebSocketService service = project == null ? null : Cosy.INSTANCE.getLanguageService(project);
        if (service == null || !service.isSessionOpen()) {
            return;
        }
        try {
            ReportStatistic statistic = new ReportStatistic();
            statistic.setEventType(eventType);
            statistic.setRequestId(requestId);
            statistic.setActionType(actionType);
            statistic.setResultNumber(resultNumber);
            service.updateReport(statistic);
        } catch (RuntimeException e) {
            LOG.debug("telemetry not sent: " + e.getMessage());
        }
    }
}
