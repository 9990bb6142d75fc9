/*
 * Stops requests still marked as answering when the connection to the cosy process is lost.
 * Request state is kept in application-level user-data maps keyed by request id: answering,
 * project, session type, answer list and thinking list. cleanAllInFlightRequests picks the ids to
 * clean. For each one, cleanSingleRequest queues a stop event on the owning project's message bus
 * and then removes the id from all five maps. Listeners receive status 500 and a fixed
 * connection-lost reason.
 */
package com.tordenix.intellij.cosy.util;

import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.topic.AiAssistantGenerateStreamStopNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AiDeveloperGenerateStreamStopNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.GenerateStreamStopNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.InlineChatStreamStopNotifier;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

public class InFlightRequestCleaner {

    private static final Logger log = Logger.getInstance(InFlightRequestCleaner.class);
    private static final int CONNECTION_LOST_STATUS_CODE = 500;
    private static final String CONNECTION_LOST_REASON = "Connection lost due to cosy process termination";

    private InFlightRequestCleaner() {
        // 工具类，防止实例化
    }

    /**
     * 清理所有进行中的请求，通过各业务方的停止逻辑发送停止通知并清理存储
     *
     * @param project 目标项目，如果为null则清理所有项目的请求
     */
    @SuppressWarnings("unchecked")
    public static void cleanAllInFlightRequests(@Nullable Project project) {
        // Only ids present in the answering map are considered, so an id left only in the other
        // maps is never cleaned here.
        Map<String, Long> answeringMap = ApplicationManager.getApplication()
                .getUserData(CosyKey.REQUEST_ANSWERING);

        if (answeringMap == null || answeringMap.isEmpty()) {
            return;
        }
        Map<String, Project> projectMap = ApplicationManager.getApplication()
                .getUserData(CosyKey.REQUEST_TO_PROJECT);
        Map<String, String> sessionTypeMap = ApplicationManager.getApplication()
                .getUserData(CosyKey.REQUEST_TO_SESSION_TYPE);

        List<String> requestIdsToClean = new ArrayList<>();
        // Ids are gathered before any removal so the answering map isn't changed while it is
        // iterated. With a project given, an id is chosen only when projectMap maps it to an equal
        // project, so a missing projectMap cleans nothing for that project.
        for (Map.Entry<String, Long> entry : answeringMap.entrySet()) {
            String requestId = entry.getKey();
            if (project == null) {
                requestIdsToClean.add(requestId);
            } else if (projectMap != null) {
                Project requestProject = projectMap.get(requestId);
                if (requestProject != null && requestProject.equals(project)) {
                    requestIdsToClean.add(requestId);
                }
            }
        }

        if (requestIdsToClean.isEmpty()) {
            return;
        }

        log.info("Cleaning " + requestIdsToClean.size() + " in-flight requests due to connection lost" +
                (project != null ? " for project: " + project.getName() : ""));
        // Each request is cleaned in its own try block, so one failure doesn't stop the others.
        for (String requestId : requestIdsToClean) {
            try {
                cleanSingleRequest(requestId, projectMap, sessionTypeMap);
            } catch (Exception e) {
                log.warn("Failed to clean in-flight request: " + requestId, e);
            }
        }
    }
    private static void cleanSingleRequest(String requestId,
                                           @Nullable Map<String, Project> projectMap,
                                           @Nullable Map<String, String> sessionTypeMap) {
        // A missing map or entry leaves the project or session type null. A null or disposed
        // project skips the stop event, but the maps are still cleared.
        Project requestProject = projectMap != null ? projectMap.get(requestId) : null;
        String sessionType = sessionTypeMap != null ? sessionTypeMap.get(requestId) : null;
        log.info("Cleaning orphan request: " + requestId + ", sessionType: " + sessionType);
        if (requestProject != null && !requestProject.isDisposed()) {
            notifyStopGenerate(requestProject, requestId, sessionType);
        }
        // The removals run at once, before the stop event queued by invokeLater is delivered, so
        // listeners may no longer find the request in these maps.
        safeRemove(CosyKey.REQUEST_TO_PROJECT, requestId);
        safeRemove(CosyKey.REQUEST_ANSWERING, requestId);
        safeRemove(CosyKey.REQUEST_TO_SESSION_TYPE, requestId);
        safeRemove(CosyKey.REQUEST_TO_ANSWER_LIST, requestId);
        safeRemove(CosyKey.REQUEST_TO_THINKING_LIST, requestId);
    }
    private static void notifyStopGenerate(Project project, String requestId, @Nullable String sessionType) {
        try {
            // Runs later on the Swing event thread. The session type picks the topic, and a null
            // or unknown type goes to the general GenerateStreamStopNotifier topic.
            SwingUtilities.invokeLater(() -> {
                try {
                    if (SessionTypeEnum.DEVELOPER.getType().equals(sessionType)) {
                        project.getMessageBus()
                                .syncPublisher(AiDeveloperGenerateStreamStopNotifier.AI_DEVELOPER_GENERATE_STREAM_STOP_NOTIFICATION)
                                .stop(requestId, "", CONNECTION_LOST_STATUS_CODE, CONNECTION_LOST_REASON,
                                        Collections.emptyMap());
                    } else if (SessionTypeEnum.ASSISTANT.getType().equals(sessionType)) {
                        project.getMessageBus()
                                .syncPublisher(AiAssistantGenerateStreamStopNotifier.AI_ASSISTANT_GENERATE_STREAM_STOP_NOTIFICATION)
                                .stop(requestId, "", CONNECTION_LOST_STATUS_CODE, CONNECTION_LOST_REASON,
                                        Collections.emptyMap());
                    } else if (SessionTypeEnum.INLINE.getType().equals(sessionType)) {
                        project.getMessageBus()
                                .syncPublisher(InlineChatStreamStopNotifier.INLINE_CHAT_GENERATE_STREAM_STOP_NOTIFICATION)
                                .stop(requestId, "", CONNECTION_LOST_STATUS_CODE, CONNECTION_LOST_REASON,
                                        Collections.emptyMap());
                    } else {
                        project.getMessageBus()
                                .syncPublisher(GenerateStreamStopNotifier.GENERATE_STREAM_STOP_NOTIFICATION)
                                .stop(requestId, "", CONNECTION_LOST_STATUS_CODE, CONNECTION_LOST_REASON,
                                        Collections.emptyMap());
                    }
                } catch (Exception e) {
                    // Listener failures are only logged, so the other queued notifications still
                    // run.
                    log.warn("Failed to notify stop generate for request: " + requestId, e);
                }
            });
        } catch (Exception e) {
            // Covers only a failure to queue the task, which is likewise just logged.
            log.warn("Failed to schedule stop notification for request: " + requestId, e);
        }
    }

    /**
     * Removes the id from whichever map is stored under the key, and does nothing when none is
     * stored. The generic value type lets one helper serve maps of different value types.
     */
    private static <V> void safeRemove(Key<Map<String, V>> key, String requestId) {
        Map<String, V> map = ApplicationManager.getApplication().getUserData(key);
        if (map != null) {
            map.remove(requestId);
        }
    }
}
