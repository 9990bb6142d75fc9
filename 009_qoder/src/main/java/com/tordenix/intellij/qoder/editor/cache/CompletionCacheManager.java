/*
 * A single shared instance maps each editor's file to its own CompletionCache and forwards storing
 * and lookup to it. The key is the project base path and the file's presentable URL joined by a
 * colon. A file's cache is built on first use and dropped after five minutes without access, and
 * at most ten files are held. Editors without a project or a backing file get no cache, so add
 * reports false and getCacheResult returns null.
 */
package com.tordenix.intellij.qoder.editor.cache;

import com.tordenix.intellij.qoder.editor.model.InlayCompletionRequest;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.concurrent.TimeUnit;

import lombok.Getter;

import org.eclipse.lsp4j.CompletionItem;

public class CompletionCacheManager {
    private static final Logger LOGGER = Logger.getInstance(CompletionCacheManager.class);
    @Getter
    private static final CompletionCacheManager instance = new CompletionCacheManager();
    private static final int MAX_FILE_CACHE_COUNT = 10;
    private static final int CACHE_MINUTE_LIMIT = 5;

    // key: workspace path:file
    private final Cache<String, CompletionCache> completionCaches = Caffeine.newBuilder()
            .expireAfterAccess(CACHE_MINUTE_LIMIT, TimeUnit.MINUTES)
            .maximumSize(MAX_FILE_CACHE_COUNT)
            .build();

    private CompletionCacheManager() {
    }

    public CompletionCache getCompletionCache(Editor editor) {
        Project project = editor.getProject();
        if (project == null) {
            return null;
        }
        VirtualFile virtualFile = FileDocumentManager.getInstance().getFile(editor.getDocument());
        if (virtualFile == null) {
            return null;
        }
        // Caffeine's get creates the entry atomically when it is absent, so concurrent callers for
        // one file share a single cache.
        return completionCaches.get(generateKey(project.getBasePath(),
                virtualFile.getPresentableUrl()), key -> new CompletionCache());
    }

    public CompletionItem getCacheResult(Editor editor) {
        CompletionCache completionCache = getCompletionCache(editor);
        if (completionCache == null) {
            return null;
        }
        // Any exception raised during lookup, such as from a document read, is logged and treated
        // as a miss.
        try {
            return completionCache.getCacheResult(editor);
        } catch (Exception e) {
            LOGGER.warn("get cache result error", e);
            return null;
        }
    }

    public boolean add(InlayCompletionRequest request, CompletionItem completionItem) {
        CompletionCache completionCache = getCompletionCache(request.getEditor());
        if (completionCache == null) {
            return false;
        }
        completionCache.add(request, completionItem);
        return true;
    }

    private String generateKey(String workspace, String filePath) {
        return workspace + ":" + filePath;
    }
}
