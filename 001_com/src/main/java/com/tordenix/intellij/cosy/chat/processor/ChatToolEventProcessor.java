/*
 * Routes tool-call status events to their UI panels, grouped by request id. The first panel
 * registered for a request starts a single consumer task on a fixed pool of ten threads. That task
 * takes events from the request's deque and hands each one to its panel on the event dispatch
 * thread. Producers add events with offerEvent. The consumer stops on a REQUEST_FINISHED sentinel,
 * after five idle minutes, when the queue is removed, or on interruption, and then clears all
 * per-request state. If an event arrives before its panel, the consumer waits up to a minute on a
 * per-request condition that registerPanel signals.
 */
package com.tordenix.intellij.cosy.chat.processor;

import com.tordenix.intellij.cosy.core.lsp.model.tool.ToolCallSyncResult;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.cosy.util.ChatSessionUtil;
import com.intellij.openapi.diagnostic.Logger;

import java.util.ArrayList;
import java.util.List;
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
     * Pending events per request in FIFO order. The deque is unbounded, so offer fails only at
     * Integer.MAX_VALUE entries.
     */
    private final Map<String, BlockingDeque<ToolCallSyncResult>> toolCallEventMap = new ConcurrentHashMap<>();

    /**
     * Maps request id to tool call id to panel; the consumer looks panels up here.
     */
    private final Map<String, Map<String, ToolPanel>> toolCallPanelMap = new ConcurrentHashMap<>();

    /**
     * Holds the request ids that already have a consumer task. It prevents a second consumer from
     * starting and is the snapshot cancelAllPendingRequests walks.
     */
    private final Set<String> requestIdToThreadSet = ConcurrentHashMap.newKeySet();

    /**
     * Holds one lock and condition per request for the handshake between panel registration and a
     * waiting consumer.
     */
    private final Map<String, LockInfo> requestIdToLock = new ConcurrentHashMap<>();

    /**
     * Each consumer holds a thread for its whole life, so beyond ten active requests the tasks
     * wait in the queue. Past 99999 queued tasks, AbortPolicy throws RejectedExecutionException to
     * registerPanel's caller.
     */
    private final ThreadPoolExecutor executorService = new ThreadPoolExecutor(
            10,
            10,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(99999),
            new ThreadPoolExecutor.AbortPolicy());

    private ChatToolEventProcessor() {
        // Idle threads, core ones included, end after 60 seconds.
        executorService.allowCoreThreadTimeOut(true);
    }

    public void registerPanel(@NotNull String requestId, String toolCallId, ToolPanel panel) {
        // The panel is stored before the lock is taken, so a consumer woken by signalAll below
        // finds it.
        toolCallPanelMap.computeIfAbsent(requestId, k -> new ConcurrentHashMap<>())
                .put(toolCallId, panel);

        // init event queue
        toolCallEventMap.computeIfAbsent(requestId, k -> new LinkedBlockingDeque<>());

        // init panel lock
        LockInfo lockInfo = requestIdToLock.computeIfAbsent(requestId, k -> new LockInfo());
        // Holding the request's lock makes the check-then-add on requestIdToThreadSet atomic, so
        // two concurrent registrations start only one consumer.
        lockInfo.getLock().lock();

        log.info("registerPanel: requestId: " + requestId + ", toolCallId: " + toolCallId);

        try {
            if (requestIdToThreadSet.contains(requestId)) {
                // already have a consumer thread
                return;
            }

            // first time, start consumer thread
            requestIdToThreadSet.add(requestId);
            executorService.submit(() -> {
                try {
                    while (true) {
                        // The queue is fetched again on every pass so that its removal by clear
                        // ends the loop.
                        BlockingDeque<ToolCallSyncResult> eventQueue = toolCallEventMap.get(requestId);
                        if (eventQueue == null) {
                            log.warn("event queue removed for requestId: " + requestId + ", exiting consumer thread");
                            break;
                        }
                        
                        // Returns null after five minutes without an event, which ends the
                        // consumer.
                        ToolCallSyncResult event = eventQueue.poll(5, TimeUnit.MINUTES);
                        if (null == event) {
                            log.warn("wait tool event timeout for requestId: " + requestId + ", exiting consumer thread");
                            break;
                        }
                        // This is the sentinel queued by offerRequestFinishEvent, so events
                        // offered before it are still delivered.
                        if (ToolCallStatusEnum.REQUEST_FINISHED.getStatus().equals(event.getToolCallStatus())) {
                            break;
                        }

                        // get toolPanel, wait max 1 minute
                        ToolPanel toolPanel = toolCallPanelMap.get(requestId).get(event.getToolCallId());
                        if (null == toolPanel) {
                            long startTime = System.currentTimeMillis();
                            // computeIfAbsent recreates the LockInfo if it has already been
                            // removed.
                            LockInfo lock = requestIdToLock.computeIfAbsent(requestId, k -> new LockInfo());
                            lock.getLock().lock();
                            try {
                                while (null == toolPanel) {
                                    // The deadline is checked before each wait of at most one
                                    // second, so the wait gives up after roughly 60 to 61 seconds.
                                    if (System.currentTimeMillis() - startTime > 60 * 1000) {
                                        log.warn("wait toolPanel timeout for request: " + requestId + ", panel: " + event.getToolCallId());
                                        break;
                                    }
                                    // Whether the await was signalled or timed out, the map is
                                    // read again, because a signal may be for a different tool
                                    // call.
                                    if (!lock.getCondition().await(1, TimeUnit.SECONDS)) {
                                        log.warn("wait toolPanel again for request: " + requestId + ", panel: " + event.getToolCallId());
                                    }
                                    toolPanel = toolCallPanelMap.get(requestId).get(event.getToolCallId());
                                }
                            } finally {
                                lock.getLock().unlock();
                            }

                            // The event is dropped and the loop moves on to the next queued event.
                            if (null == toolPanel) {
                                log.warn("wait toolPanel failed for request: " + requestId + ", panel: " + event.getToolCallId());
                                // can't find panel, ignore this event
                                continue;
                            }
                        }

                        // push event to panel
                        ToolPanel finalToolPanel = toolPanel;
                        // invokeLater does not block the consumer. Updates for one request keep
                        // their order because the dispatch queue is FIFO.
                        SwingUtilities.invokeLater(() -> finalToolPanel.syncToolCall(event));
                    }
                } catch (InterruptedException e) {
                    log.warn("wait tool message error withInterruptedException  for " + requestId, e);
                }
                // Runs after a break or an interruption and releases all state for the request.
                clear(requestId);
            });
        } finally {
            // Signalling in finally also wakes waiting consumers on the early return when a
            // consumer already exists.
            lockInfo.getCondition().signalAll();
            lockInfo.getLock().unlock();
        }
    }

    /**
     * Drops null events, events with null request ids and events of requests no longer answering.
     * Otherwise it creates the deque on demand, so events that arrive before any panel is
     * registered are kept.
     */
    public void offerEvent(ToolCallSyncResult event) {
        if (null == event) {
            log.warn("tool event is null");
            return;
        }
        if (null == event.getRequestId()) {
            log.warn("requestId of tool event is null");
            return;
        }
        // 只接受正在回答的请求的工具事件，过滤掉已经终止的请求
        if (!ChatSessionUtil.isRequestAnswering(event.getRequestId())) {
            log.warn("ignore non-answering tool event, requestId=" + event.getRequestId()
                    + ", toolCallId=" + event.getToolCallId() + ", status=" + event.getToolCallStatus());
            return;
        }
        boolean offered = toolCallEventMap.computeIfAbsent(event.getRequestId(), k -> new LinkedBlockingDeque<>())
                .offer(event);
        if (!offered) {
            log.warn("offer tool event failed for request: " + event);
        }
    }

    /**
     * Does nothing for unknown requests, so no state is created for them; computeIfAbsent only
     * recreates the deque if clear removed it after the check.
     */
    public void offerRequestFinishEvent(String requestId) {
        if (null == requestId) {
            return;
        }
        if (!toolCallEventMap.containsKey(requestId)) {
            return;
        }
        boolean offered = toolCallEventMap.computeIfAbsent(requestId, k -> new LinkedBlockingDeque<>())
                .offer(ToolCallSyncResult.builder()
                        .requestId(requestId)
                        .toolCallStatus(ToolCallStatusEnum.REQUEST_FINISHED.getStatus())
                        .build());
        if (!offered) {
            log.warn("offer request finish event failed for request: " + requestId);
        }
    }

    /**
     * 取消所有等待中的工具事件监听线程，用于连接断开时释放资源
     */
    public void cancelAllPendingRequests() {
        // 复制一份，避免并发修改异常
        List<String> pendingRequestIds = new ArrayList<>(requestIdToThreadSet);
        if (pendingRequestIds.isEmpty()) {
            return;
        }
        log.info("Cancelling all pending tool event requests due to connection lost, count: " + pendingRequestIds.size());
        for (String requestId : pendingRequestIds) {
            // 发送 FINISHED 事件来终止等待中的消费者线程
            offerRequestFinishEvent(requestId);
        }
    }

    /**
     * The request is removed from the thread set first, so a later registerPanel can start a fresh
     * consumer.
     */
    private void clear(String requestId) {
        requestIdToThreadSet.remove(requestId);
        if (toolCallEventMap.containsKey(requestId)) {
            toolCallEventMap.get(requestId).clear();
            toolCallEventMap.remove(requestId);
        }
        if (toolCallPanelMap.containsKey(requestId)) {
            toolCallPanelMap.get(requestId).clear();
            toolCallPanelMap.remove(requestId);
        }
        // A consumer that is still waiting keeps its own reference; a new lookup creates a fresh
        // LockInfo.
        requestIdToLock.remove(requestId);
    }

    @Getter
    private static class LockInfo {
        private final Lock lock = new ReentrantLock();
        private final Condition condition = lock.newCondition();
    }
}
