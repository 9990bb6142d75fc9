/*
 * Runs inline-edit messages one at a time on a single background thread, gating each message on an
 * outside signal. Producers call offerMessage to enqueue. The consumer thread takes one message,
 * dispatches it, then parks in waitForUserAction until triggerNextConsumption wakes it. The queue,
 * the lock with its condition, and the volatile flags are shared between the caller threads and
 * the consumer. The boolean passed to triggerNextConsumption decides whether the next round
 * dispatches one more message or discards everything queued.
 */
package com.tordenix.intellij.cosy.concurrent;

import com.tordenix.intellij.qoder.core.lsp.model.model.InlineEditActionMessage;
import com.tordenix.intellij.qoder.editor.action.InlineEditActionDispatcher;
import com.intellij.openapi.diagnostic.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 内联编辑通知消息处理器
 */
public class InlineEditActionProcessor {

    /**
     * Created eagerly when the class initializes, and the constructor starts the consumer thread,
     * so first touching INSTANCE also starts that thread.
     */
    public static final InlineEditActionProcessor INSTANCE = new InlineEditActionProcessor();

    private static final Logger log = Logger.getInstance(InlineEditActionProcessor.class);

    /**
     * 消息队列，使用阻塞队列保证线程安全
     */
    private final BlockingQueue<InlineEditActionMessage> messageQueue;

    /**
     * 用户操作同步锁
     */
    private final Lock lock;

    /**
     * 用户操作触发条件
     */
    private final Condition userActionCondition;

    /**
     * 是否正在等待用户操作
     */
    private volatile boolean waitingForUserAction = false;

    /**
     * 默认需要消费
     */
    private volatile boolean needConsume = true;
    /**
     * 关闭标志
     */
    private volatile boolean shutdown = false;

    /**
     * 内联编辑消息分发器
     */
    private final InlineEditActionDispatcher dispatcher;

    private InlineEditActionProcessor() {
        this.messageQueue = new LinkedBlockingQueue<>();
        this.lock = new ReentrantLock();
        this.userActionCondition = lock.newCondition();
        this.dispatcher = new InlineEditActionDispatcher();

        // 启动消费者线程
        startConsumerThread();
    }

    /**
     * 提供消费者生产消息的方法，使用非阻塞的 offer，如果队列满了则丢弃消息
     */
    public void offerMessage(InlineEditActionMessage message) {
        // Null is screened out here because LinkedBlockingQueue rejects null elements by throwing.
        if (message == null) {
            log.warn("Received null message, ignoring");
            return;
        }
        try {
            // The queue has no capacity argument, so it is bounded at Integer.MAX_VALUE and offer
            // returns false only when that many messages are pending.
            boolean offered = messageQueue.offer(message);
            if (!offered) {
                log.warn("Message queue is full, dropping message: " + message);
            }
        } catch (Exception e) {
            log.warn("offer message failed", e);
        }
    }

    /**
     * 触发下一次消息消费
     */
    public void triggerNextConsumption(boolean needConsume) {
        lock.lock();
        try {
            // The signal is delivered only while the consumer is parked. A call made while a
            // message is still being dispatched is dropped, including its needConsume value.
            if (waitingForUserAction) {
                waitingForUserAction = false;
                // Written under the lock before signalAll, so the woken consumer reads the new
                // value on its next loop round.
                this.needConsume = needConsume;
                userActionCondition.signalAll();
            } else {
                log.debug("No consumer waiting for user action");
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 启动消费者线程
     */
    private void startConsumerThread() {
        Thread consumerThread = new Thread(() -> {
            log.info("Consumer thread started");
            while (!Thread.currentThread().isInterrupted() && !shutdown) {
                try {
                    // Example: three messages are queued and triggerNextConsumption(false)
                    // arrives. The next round clears all three without dispatching and waits
                    // again. needConsume stays false until a call passes true.
                    if (needConsume) {
                        // 阻塞等待消息
                        InlineEditActionMessage message = messageQueue.take();
                        // Dispatch errors are caught per message so the loop still reaches the
                        // wait step and the thread survives.
                        try {
                            // 处理消息
                            dispatcher.dispatch(message);
                        } catch (Exception e) {
                            log.warn("Error processing message: " + message, e);
                        }
                    } else {
                        // 不需要消费时清空积压的消息
                        messageQueue.clear();
                    }

                    // 等待用户操作
                    waitForUserAction();

                } catch (InterruptedException e) {
                    log.warn("Consumer thread interrupted, exiting");
                    // Restores the interrupt status that take or await cleared before leaving the
                    // loop.
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception e) {
                    // Any other error is logged and the loop starts a new round.
                    log.warn("Unexpected error in consumer thread", e);
                }
            }
        }, "InlineEditActionProcessor-Thread");

        consumerThread.start();
    }

    /**
     * 等待用户操作
     */
    private void waitForUserAction() throws InterruptedException {
        lock.lock();
        try {
            // The flag is set under the lock before awaiting, and only triggerNextConsumption
            // clears it. The while loop re-checks it so spurious wakeups go back to waiting.
            waitingForUserAction = true;
            while (waitingForUserAction && !shutdown) {
                userActionCondition.await();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Only a snapshot: the producers and the consumer thread can change the queue right after this
     * returns.
     */
    public boolean isEmptyUnSafely() {
        return this.messageQueue.isEmpty();
    }
}
