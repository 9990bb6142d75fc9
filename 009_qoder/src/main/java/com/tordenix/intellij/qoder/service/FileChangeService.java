/*
 * Forwards one project's document change events to the language server on a dedicated background
 * thread, in the order they were queued. Callers hand events to addFileChangeEvent, which queues
 * them. The thread started by the constructor takes them off the queue and calls willChange on the
 * server's text document service. dispose interrupts that thread, which ends consumption.
 */
package com.tordenix.intellij.qoder.service;

import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.qoder.core.lsp.model.params.WillChangeTextDocumentParams;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@Service(Service.Level.PROJECT)
public final class FileChangeService implements Disposable {
    private final static Logger LOGGER = Logger.getInstance(FileChangeService.class);
    /**
     * This queue is shared by callers of addFileChangeEvent and the consumer thread, and the
     * blocking queue handles the handoff between them.
     */
    BlockingQueue<WillChangeTextDocumentParams> fileChangeQueue = new LinkedBlockingQueue<>();

    Thread thread;

    Project project;
    public FileChangeService(Project project) {
        this.project = project;
        // 处理文件改变事件的线程
        this.thread = new Thread(() -> {
            try {
                LOGGER.info("File change service start: " + project.getName());
                while (!Thread.currentThread().isInterrupted()) {
                    // Waits up to 60 seconds. On a timeout it gets null and the loop goes round
                    // again. An interrupt during the wait throws, which ends the thread through
                    // the outer catch.
                    WillChangeTextDocumentParams changeEvent = this.fileChangeQueue.poll(60, TimeUnit.SECONDS);
                    if (changeEvent == null) {
                        continue;
                    }
                    // An event taken while the Cosy check fails, or while no server is available,
                    // is dropped and not put back.
                    if (!Cosy.INSTANCE.checkCosy(project, false)) {
                        continue;
                    }
                    LanguageWebSocketService languageService = Cosy.INSTANCE.getLanguageService(project);
                    if (languageService == null || languageService.getServer() == null) {
                        continue;
                    }
                    try {
                        LOGGER.debug(project.getName() + " File change service consume:" + changeEvent.getEvents());
                        languageService.getServer().getTextDocumentService().willChange(changeEvent);
                    } catch (Exception e) {
                        // 触发 willChange 出现异常时仅记录日志
                        LOGGER.warn(project.getName() + " File change service consume error", e);
                    }
                }
            } catch (InterruptedException e) {
                LOGGER.warn(project.getName() + " File change service thread interrupted");
            } catch (Exception e) {
                LOGGER.warn(project.getName() + " File change service thread error", e);
            }
        });
        this.thread.start();
    }

    /**
     * The check also runs at enqueue, so events do not pile up for a project whose Cosy check
     * fails.
     */
    public void addFileChangeEvent(WillChangeTextDocumentParams event) {
        if (!Cosy.INSTANCE.checkCosy(project, false)) {
            return;
        }
        if (!this.fileChangeQueue.offer(event)) {
            LOGGER.warn("File change event queue is full, event dropped");
        }
    }

    @Override
    public void dispose() {
        // Events still queued are only counted in the log; after the interrupt they are never
        // sent.
        LOGGER.info("File change service dispose, remaining events:" + this.fileChangeQueue.size() + " project:" + project.getName());
        if (this.thread != null) {
            this.thread.interrupt();
        }
    }
}
