/*
 * Sends inline completion requests to a project's language server and keeps each pending future in
 * a per-project set, so that cancelInlayCompletions can cancel them all. Both request methods go
 * through send, which registers the future. asyncCompletion removes the future when it completes,
 * and completion removes it after waiting.
 */
package com.tordenix.intellij.qoder.completion;

import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.qoder.core.lsp.model.params.CompletionParams;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import lombok.Getter;

import org.eclipse.lsp4j.CompletionItem;

/**
 * Sends inline completion requests to the project's language server and cancels those still
 * running.
 */
public class CosyCompletionService {
    private static final Logger LOG = Logger.getInstance(CosyCompletionService.class);

    @Getter
    private static final CosyCompletionService instance = new CosyCompletionService();

    /**
     * Pending request futures per project; the sets are concurrent because futures finish, and are
     * removed, on other threads.
     */
    private final Map<Project, Set<CompletableFuture<List<CompletionItem>>>> running = new ConcurrentHashMap<>();

    private CosyCompletionService() {
    }

    /**
     * Sends the request; the answer comes back through the language client's
     * collectCompletionResult. Returns false when the server is not connected.
     */
    public boolean asyncCompletion(Project project, CompletionParams params) {
        CompletableFuture<List<CompletionItem>> future = send(project, params);
        if (future == null) {
            return false;
        }
        // Stops tracking the future when it ends with items, an error or cancellation; if
        // cancellation already dropped the project's set, the empty default makes this do nothing.
        future.whenComplete((items, error) -> running.getOrDefault(project, Collections.emptySet()).remove(future));
        return true;
    }

    /**
     * Sends the request and waits up to timeout milliseconds for its items; empty on failure.
     */
    public List<CompletionItem> completion(Project project, CompletionParams params, long timeout) {
        CompletableFuture<List<CompletionItem>> future = send(project, params);
        if (future == null) {
            return Collections.emptyList();
        }
        try {
            // A timeout, a failed request or cancellation falls into the general catch below and
            // yields an empty list; a null result also gives an empty list.
            List<CompletionItem> items = future.get(timeout, TimeUnit.MILLISECONDS);
            return items == null ? Collections.emptyList() : items;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
            return Collections.emptyList();
        } catch (Exception e) {
            LOG.debug("completion request failed: " + e.getMessage());
            return Collections.emptyList();
        } finally {
            // Stops tracking on every path; a timed-out future is left running here, not
            // cancelled.
            running.getOrDefault(project, Collections.emptySet()).remove(future);
        }
    }

    /**
     * Drops the request waiting to be sent and cancels those sent and not answered.
     */
    public void cancelInlayCompletions(Project project) {
        if (project == null) {
            return;
        }
        LanguageWebSocketService service = Cosy.INSTANCE.getLanguageService(project);
        if (service != null) {
            service.cancelInlayCompletion();
        }
        // The whole set is removed first, so futures that finish later find no set and skip their
        // own removal.
        Set<CompletableFuture<List<CompletionItem>>> futures = running.remove(project);
        if (futures != null) {
            futures.forEach(future -> future.cancel(true));
        }
    }

    private CompletableFuture<List<CompletionItem>> send(Project project, CompletionParams params) {
        LanguageWebSocketService service = project == null ? null : Cosy.INSTANCE.getLanguageService(project);
        // No service or a closed session gives null, which the callers turn into false or an empty
        // list.
        if (service == null || !service.isSessionOpen()) {
            LOG.debug("language server not connected, no completion");
            return null;
        }
        CompletableFuture<List<CompletionItem>> future = service.getServer().getTextDocumentService().inlayCompletion(params);
        // Added after the request is issued; a future that is already done is still added, then
        // removed by the caller.
        running.computeIfAbsent(project, p -> ConcurrentHashMap.newKeySet()).add(future);
        return future;
    }
}
