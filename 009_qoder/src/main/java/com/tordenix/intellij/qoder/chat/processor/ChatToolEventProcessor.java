/*
 * Delivers tool-call status events to the tool panels of a chat request, with one background
 * consumer per request. offerEvent queues events per request id, and registerPanel records panels
 * per request and tool-call id; the first registerPanel for a request starts the consumer task on
 * a fixed pool. The consumer takes events in order, pairs each with its panel, waits briefly for a
 * panel that has not registered yet, and hands the event to the panel on the Swing thread.
 * offerRequestFinishEvent queues a sentinel that stops the consumer, which then clears every map
 * entry for the request.
 */
package com.tordenix.intellij.qoder.chat.processor;

import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallSyncResult;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.intellij.openapi.diagnostic.Logger;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;

import lombok.Getter;

import org.jetbrains.annotations.NotNull;

public class ChatToolEventProcessor {

    private static final Logger log = Logger.getInstance(ChatToolEventProcessor.class);
    public static final ChatToolEventProcessor INSTANCE = new ChatToolEventProcessor();

    /**
     * Request id to its pending events; offerEvent may create the deque before any panel exists,
     * so early events are buffered.
     */
    private final Map<String, BlockingDeque<ToolCallSyncResult>> toolCallEventMap = new ConcurrentHashMap<>();
    /**
     * Request id to tool-call id to panel; the first panel registered for a tool-call id is kept
     * and later ones are ignored.
     */
    private final Map<String, Map<String, ToolPanel>> toolCallPanelMap = new ConcurrentHashMap<>();
    /**
     * Request ids whose consumer has been submitted, checked under the request's lock so one
     * consumer runs per request.
     */
    private final Set<String> requestIdToThreadSet = ConcurrentHashMap.newKeySet();
    private final Map<String, LockInfo> requestIdToLock = new ConcurrentHashMap<>();

    /**
     * At most ten threads, and each consumer holds one until its request finishes, so an eleventh
     * active request waits in the queue; a full queue makes submit throw
     * RejectedExecutionException.
     */
    private final ThreadPoolExecutor executorService
            = new ThreadPoolExecutor(10, 10, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(99999),
            new ThreadPoolExecutor.AbortPolicy());

    @Getter
    private static class LockInfo {
        private final Lock lock = new ReentrantLock();
        private final Condition condition = lock.newCondition();
    }

    private ChatToolEventProcessor() {
        // Lets idle threads exit after the 60-second keep-alive even though the core and maximum
        // sizes are equal.
        executorService.allowCoreThreadTimeOut(true);
    }

    public void registerPanel(@NotNull String requestId, String toolCallId, ToolPanel panel) {
        toolCallPanelMap.computeIfAbsent(requestId, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(toolCallId, key -> panel);
        toolCallEventMap.computeIfAbsent(requestId, k -> new LinkedBlockingDeque<>());
        LockInfo lockInfo = requestIdToLock.computeIfAbsent(requestId, k -> new LockInfo());
        lockInfo.getLock().lock();
        log.info("registerPanel: requestId: " + requestId + ", toolCallId: " + toolCallId);
        try {
            if (!requestIdToThreadSet.contains(requestId)) {
                requestIdToThreadSet.add(requestId);
                executorService.submit(() -> {
                    try {
                        while (true) {
                            // A five-minute timeout only logs and loops, so the consumer keeps its
                            // thread until a finish event or an interrupt.
                            ToolCallSyncResult event = toolCallEventMap.get(requestId).poll(5, TimeUnit.MINUTES);
                            if (null == event) {
                                log.warn("wait tool event timeout for requestId: " + requestId);
                                continue;
                            }
                            // The finish sentinel ends the loop; any events queued behind it are
                            // discarded by clear.
                            if (ToolCallStatusEnum.REQUEST_FINISHED.getStatus().equals(event.getToolCallStatus())) {
                                break;
                            }
                            ToolPanel toolPanel = toolCallPanelMap.get(requestId).get(event.getToolCallId());
                            // An event can arrive before its panel registers; the consumer then
                            // waits on the condition in one-second slices for up to 60 seconds,
                            // rechecking the map each time. If the panel never appears, that event
                            // is dropped and later events still go through.
                            if (null == toolPanel) {
                                // 面板可能尚未注册，等待注册时的通知，最多等待一分钟
                                long startTime = System.currentTimeMillis();
                                LockInfo lock2 = requestIdToLock.computeIfAbsent(requestId, k -> new LockInfo());
                                lock2.getLock().lock();
                                try {
                                    while (null == toolPanel) {
                                        if (System.currentTimeMillis() - startTime > 60000L) {
                                            log.warn("wait toolPanel timeout for request: " + requestId
                                                    + ", panel: " + event.getToolCallId());
                                            break;
                                        }
                                        // await releases the lock so registerPanel can acquire it
                                        // and signal; false only means the second passed without a
                                        // signal.
                                        boolean signalAll = lock2.getCondition().await(1, TimeUnit.SECONDS);
                                        if (!signalAll) {
                                            log.warn("wait toolPanel again for request: " + requestId
                                                    + ", panel: " + event.getToolCallId());
                                        }
                                        toolPanel = toolCallPanelMap.get(requestId).get(event.getToolCallId());
                                    }
                                } finally {
                                    lock2.getLock().unlock();
                                }
                                if (null == toolPanel) {
                                    log.warn("wait toolPanel failed for request: " + requestId
                                            + ", panel: " + event.getToolCallId());
                                    continue;
                                }
                            }
                            ToolPanel finalToolPanel = toolPanel;
                            // invokeLater does not block, so the consumer takes the next event
                            // while the panel updates; queued runnables run on the event thread in
                            // order.
                            SwingUtilities.invokeLater(() -> finalToolPanel.syncToolCall(event));
                        }
                    } catch (InterruptedException e) {
                        log.warn("wait tool message error withInterruptedException  for " + requestId, e);
                    }
                    // Reached after the finish event or an interrupt; a later registerPanel for
                    // the same id starts a new consumer with fresh maps.
                    clear(requestId);
                });
            }
        } finally {
            // Signals while still holding the lock, waking any consumer waiting for a panel of
            // this request so it re-reads the panel map.
            lockInfo.getCondition().signalAll();
            lockInfo.getLock().unlock();
        }

    }

    public void offerEvent(ToolCallSyncResult event) {
        if (null == event) {
            log.warn("tool event is null");
            return;
        }
        if (null == event.getRequestId()) {
            log.warn("requestId of tool event is null");
            return;
        }

        // The deque is unbounded, so offer fails only after Integer.MAX_VALUE entries.
        boolean offered = toolCallEventMap.computeIfAbsent(event.getRequestId(), k -> new LinkedBlockingDeque<>()).offer(event);
        if (!offered) {
            log.warn("offer tool event failed for request: " + event);
        }
    }

    public void offerRequestFinishEvent(String requestId) {
        // Does nothing for an unknown or already cleared request id, since there is no deque to
        // receive the sentinel.
        if (null != requestId && toolCallEventMap.containsKey(requestId)) {
            boolean offered = toolCallEventMap.computeIfAbsent(requestId, k -> new LinkedBlockingDeque<>()).offer(
                    ToolCallSyncResult.builder().requestId(requestId)
                            .toolCallStatus(ToolCallStatusEnum.REQUEST_FINISHED.getStatus()).build());
            if (!offered) {
                log.warn("offer request finish event failed for request: " + requestId);
            }
        }
    }

    private void clear(String requestId) {
        // Removing the started flag lets a later registerPanel for this id submit a new consumer.
        requestIdToThreadSet.remove(requestId);
        if (toolCallEventMap.containsKey(requestId)) {
            toolCallEventMap.get(requestId).clear();
            toolCallEventMap.remove(requestId);
        }
        if (toolCallPanelMap.containsKey(requestId)) {
            toolCallPanelMap.get(requestId).clear();
            toolCallPanelMap.remove(requestId);
        }
        requestIdToLock.remove(requestId);
    }


}
