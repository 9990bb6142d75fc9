/*
 * Keeps, per project, a bounded insertion-ordered map from file path to the chat component whose
 * diff renderer applies to that file. Renderers that are replaced or evicted from the map are
 * stopped or disposed. The map is stored under a project cache key, and all three methods lock on
 * that same key object, so additions, removals and bulk disposal never interleave, even across
 * projects.
 */
package com.tordenix.intellij.qoder.service.handler;

import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.ui.search.component.markdown.CodeMarkdownHighlightComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;

public class ChatAskApplyDiffHandler {
    private final static Logger logger = Logger.getInstance(ChatAskApplyDiffHandler.class);

    //全局最多处理的diff handler数量
    private final static int CACHE_ASK_APPLIED_DIFF_RENDERER_LIMIT = 5;

    /**
     * 增加diff handler，如果超过最大数量，则移除老的
     */
    public static void addChatAskApplyDiffHandler(Project project, String applyFilePath,
                                                  CodeMarkdownHighlightComponent codeMarkdownHighlightComponent) {
        if (project == null || StringUtils.isEmpty(applyFilePath) || codeMarkdownHighlightComponent == null) {
            return;
        }

        try {
            synchronized (CosyCacheKeys.KEY_LAST_ASK_APPLY_COMPONENT) {
                // LinkedHashMap按插入顺序保存，最早插入的最先被移除
                LinkedHashMap<String, CodeMarkdownHighlightComponent> fileDiffRenderers =
                        CosyCacheKeys.KEY_LAST_ASK_APPLY_COMPONENT.get(project, new LinkedHashMap<>());
                // A path already present is removed before the put below, which moves it to the
                // newest position. If a different component held that path, its renderer is
                // stopped first; the same component is only reordered. No eviction happens in this
                // branch because the size does not grow.
                if (fileDiffRenderers.get(applyFilePath) != null) {
                    CodeMarkdownHighlightComponent exist = fileDiffRenderers.get(applyFilePath);
                    if (exist != null) {
                        if (exist.equals(codeMarkdownHighlightComponent)) {
                            fileDiffRenderers.remove(applyFilePath);
                        } else {
                            CodeMarkdownHighlightComponent tmp = fileDiffRenderers.remove(applyFilePath);
                            if (tmp != null) {
                                // 老的需要dispose
                                tmp.stopApplyOrDisposeDiffRenderer();
                            }
                        }
                    } else {
                        fileDiffRenderers.remove(applyFilePath);
                    }
                } else if (fileDiffRenderers.size() >= CACHE_ASK_APPLIED_DIFF_RENDERER_LIMIT) {
                    // Only a new path can grow the map, so when it already holds five entries, the
                    // first key in iteration order (the oldest insertion) is evicted and disposed.
                    // Example: with a,b,c,d,e stored, adding f disposes a and leaves b,c,d,e,f.
                    CodeMarkdownHighlightComponent tmp = fileDiffRenderers.remove(fileDiffRenderers.keySet().iterator().next());
                    if (tmp != null) {
                        // 老的需要dispose
                        tmp.stopApplyOrDisposeDiffRenderer();
                    }
                }
                fileDiffRenderers.put(applyFilePath, codeMarkdownHighlightComponent);
                // Writing the map back is what records it when the get above fell back to a fresh
                // empty map.
                CosyCacheKeys.KEY_LAST_ASK_APPLY_COMPONENT.set(project, fileDiffRenderers);
            }
        } catch (Exception e) {
            logger.warn("ChatAskApplyDiffHandler error", e);
        }
    }

    /**
     * 当需要全部移除时调用
     */
    public static void disposeAll(Project project) {
        if (project == null) {
            return;
        }
        synchronized (CosyCacheKeys.KEY_LAST_ASK_APPLY_COMPONENT) {
            LinkedHashMap<String, CodeMarkdownHighlightComponent> fileDiffHandlers =
                    CosyCacheKeys.KEY_LAST_ASK_APPLY_COMPONENT.get(project, new LinkedHashMap<>());
            if (fileDiffHandlers.isEmpty()) {
                return;
            }
            fileDiffHandlers.values().forEach(item -> {
                if (item != null) {
                    item.stopApplyOrDisposeDiffRenderer();
                }
            });
            // Every stored renderer is stopped before the key is cleared, so the next addition
            // starts from an empty map.
            CosyCacheKeys.KEY_LAST_ASK_APPLY_COMPONENT.set(project, null);
        }
    }

    public static void removeFilePathFromCache(Project project, String applyFilePath) {
        if (project == null || StringUtils.isEmpty(applyFilePath)) {
            return;
        }
        synchronized (CosyCacheKeys.KEY_LAST_ASK_APPLY_COMPONENT) {
            LinkedHashMap<String, CodeMarkdownHighlightComponent> fileDiffHandlers =
                    CosyCacheKeys.KEY_LAST_ASK_APPLY_COMPONENT.get(project, new LinkedHashMap<>());
            if (fileDiffHandlers.isEmpty()) {
                return;
            }
            // This only drops the entry. Unlike replacement or eviction, the component's renderer
            // is not stopped here.
            fileDiffHandlers.remove(applyFilePath);
        }
    }
}
