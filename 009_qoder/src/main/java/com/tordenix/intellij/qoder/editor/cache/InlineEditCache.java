/*
 * Three static Caffeine caches, keyed by file path plus a caret line or a clamped ±3-line window,
 * decide whether an inline edit should be triggered. checkNesLineRepeatTrigger both reads and
 * writes its cache, so a second call for the same line within 10 seconds returns true (skip).
 * checkNesLineContentChangeTrigger only reads, so it can return true only after
 * recordNesLineContentChangeCache has stored the same window's text and that text is still
 * unchanged. recordEscapeArea and checkEscapeArea share the area cache in the same
 * record-then-check way. Files with no VirtualFile are never cached.
 */
package com.tordenix.intellij.qoder.editor.cache;

import com.tordenix.intellij.qoder.editor.model.InlineEditArea;
import com.tordenix.intellij.qoder.editor.model.InlineEditRequest;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class InlineEditCache {
    private static final Logger LOG = Logger.getInstance(InlineEditCache.class);
    /**
     * Marks file line pairs that have already triggered; entries expire 10 seconds after being
     * written, and at most 100 are kept.
     */
    private final static Cache<String, Boolean> nesLineTriggerCaches = Caffeine.newBuilder()
            .expireAfterWrite(10, TimeUnit.SECONDS).maximumSize(100).build();

    /**
     * Maps a file window key to that window's text as last recorded; entries expire 60 seconds
     * after being written.
     */
    private final static Cache<String, String> nesLineContentTriggerCaches = Caffeine.newBuilder()
            .expireAfterWrite(60, TimeUnit.SECONDS).maximumSize(100).build();

    /**
     * Holds the window recorded around a request's cursor; it is written and read without locking,
     * unlike the two caches above.
     */
    private final static Cache<String, InlineEditArea> escapeAreaCaches = Caffeine.newBuilder()
            .expireAfterWrite(10, TimeUnit.SECONDS).maximumSize(100).build();


    /**
     * 检测光标所在行是否为重复触发的行，针对重复点击相同行的情况跳过trigger
     * @param editor 编辑器
     * @return 是否应该跳过（true表示跳过，false表示继续）
     */
    public static boolean checkNesLineRepeatTrigger(@NotNull Editor editor) {
        // The lock is the cache object itself, so the read and the put below happen as one step
        // for concurrent callers.
        synchronized (nesLineTriggerCaches) {
            int lineNumber = editor.getCaretModel().getLogicalPosition().line;
            VirtualFile vf = FileDocumentManager.getInstance().getFile(editor.getDocument());
            if (vf == null) {
                // A document without a backing file always counts as a repeat, so it never
                // triggers.
                return true;
            }
            // 构造缓存 key：文件路径_行号
            String cacheKey = String.format("%s_%s", vf.getPath(), lineNumber);

            // A missing entry means the line has not triggered in the last 10 seconds; only the
            // put below ever stores a value, and it is always true.
            Boolean triggered = nesLineTriggerCaches.getIfPresent(cacheKey);
            if (triggered != null && triggered) {
                LOG.debug(String.format("Caret line repeat click, skip trigger inline edit, lineNumber: %s", lineNumber));
                return true; // 跳过trigger
            }

            // 记录该行已触发
            nesLineTriggerCaches.put(cacheKey, true);
            return false; // 继续执行trigger
        }
    }

    /**
     * 检测光标周围±3行的内容是否在1分钟内有过变化，如果有变化则允许trigger
     * @param editor 编辑器
     * @return 是否应该跳过trigger（true表示跳过，false表示继续trigger）
     */
    public static boolean checkNesLineContentChangeTrigger(@NotNull Editor editor) {
        // Uses the same lock as recordNesLineContentChangeCache, so a comparison never sees a
        // half-finished record.
        synchronized (nesLineContentTriggerCaches) {
            int lineNumber = editor.getCaretModel().getLogicalPosition().line;
            VirtualFile vf = FileDocumentManager.getInstance().getFile(editor.getDocument());
            if (vf == null) {
                return true; // 无法获取文件，跳过trigger
            }

            // 计算±3行的范围
            int startLine = lineNumber - 3;
            int endLine = lineNumber + 3;
            startLine = Math.max(0, startLine); // 确保不小于0
            endLine = Math.min(endLine, editor.getDocument().getLineCount() - 1); // 确保不超过文件总行数

            // 构造缓存 key：文件路径_行范围
            String cacheKey = String.format("%s_%d_%d", vf.getPath(), startLine, endLine);

            // 获取当前范围内的内容
            String currentContent = EditorUtil.getContentByRange(editor.getDocument(), startLine, endLine);

            // 检查缓存中是否存在该范围的内容
            String cachedContent = nesLineContentTriggerCaches.getIfPresent(cacheKey);

            // A missing entry allows the trigger, so this check can only suppress a trigger after
            // a matching record call.
            if (cachedContent == null || !cachedContent.equals(currentContent)) {
                // 缓存中不存在该范围内容，或者内容有变化，允许trigger，不记录任何内容
                // 只有在文档事件记录时才会记录范围内容
                LOG.debug(String.format("Content changed or no cache, allow trigger inline edit, lineNumber: %d", lineNumber));
                return false; // 继续执行trigger
            }

            // 内容未在1分钟内发生变化，跳过trigger
            LOG.debug(String.format("Content not changed within cache time, skip trigger inline edit, lineNumber: %d", lineNumber));
            return true; // 跳过trigger
        }
    }


    /**
     * 记录光标所在行±3行的内容到缓存中
     * @param document 文档
     * @param lineNumber 行号
     */
    public static void recordNesLineContentChangeCache(Document document, int lineNumber) {
        synchronized (nesLineContentTriggerCaches) {
            VirtualFile vf = FileDocumentManager.getInstance().getFile(document);
            if (vf == null) {
                return;
            }

            // 计算±3行的范围
            int startLine = lineNumber - 3;
            int endLine = lineNumber + 3;
            startLine = Math.max(0, startLine); // 确保不小于0
            endLine = Math.min(endLine, document.getLineCount() - 1); // 确保不超过文件总行数

            // 构造缓存 key：文件路径_行范围
            String cacheKey = String.format("%s_%d_%d", vf.getPath(), startLine, endLine);

            // 获取当前范围内的内容
            String currentContent = EditorUtil.getContentByRange(document, startLine, endLine);

            // 更新缓存
            nesLineContentTriggerCaches.put(cacheKey, currentContent);
        }
    }

    /**
     * Records the ±3-line window around the request's cursor offset, not around the caret, under a
     * key prefixed with "area-".
     */
    public static void recordEscapeArea(@NotNull Editor editor, InlineEditRequest request) {
        VirtualFile vf = FileDocumentManager.getInstance().getFile(editor.getDocument());
        if (vf == null) {
            return;
        }
        int lineNumber = 0;
        // An offset at or past the end of the text is mapped to the last line instead of being
        // passed to getLineNumber.
        if (request.getCursorOffset() >= editor.getDocument().getTextLength()) {
            lineNumber = editor.getDocument().getLineCount() - 1;
        } else {
            lineNumber = editor.getDocument().getLineNumber(request.getCursorOffset());
        }

        // 计算±3行的范围
        int startLine = lineNumber - 3;
        int endLine = lineNumber + 3;
        startLine = Math.max(0, startLine); // 确保不小于0
        endLine = Math.min(endLine, editor.getDocument().getLineCount() - 1); // 确保不超过文件总行数
        String key = String.format("area-%s-%d-%d", vf.getPath(), startLine, endLine);
        escapeAreaCaches.put(key, new InlineEditArea(startLine, endLine));
    }

    public static boolean checkEscapeArea(@NotNull Editor editor, int offset) {
        VirtualFile vf = FileDocumentManager.getInstance().getFile(editor.getDocument());
        if (vf == null) {
            return false;
        }
        int lineNumber = editor.getDocument().getLineNumber(offset);
        // 计算±3行的范围
        int startLine = lineNumber - 3;
        int endLine = lineNumber + 3;
        startLine = Math.max(0, startLine); // 确保不小于0
        endLine = Math.min(endLine, editor.getDocument().getLineCount() - 1); // 确保不超过文件总行数
        // The key is rebuilt from the window around the given offset, so it matches only when that
        // window equals the one recorded.
        String key = String.format("area-%s-%d-%d", vf.getPath(), startLine, endLine);
        InlineEditArea inlineEditArea = escapeAreaCaches.getIfPresent(key);
        // Any stored area is also checked with isInRange against this line, which adds to the key
        // match.
        return inlineEditArea != null && inlineEditArea.isInRange(lineNumber);
    }
}
