/*
 * Keeps up to ten recent inline completion results, each with the text around the cursor at the
 * time it was produced, and replays one when the user keeps typing into it. add captures a prefix
 * of up to 512 characters, the lines after the cursor line and the rest of the cursor line, then
 * stores the item newest first. getCacheResult picks the newest item whose completion starts with
 * what was typed since its offset. It checks that the surrounding text is unchanged, trims the
 * completion against what now follows the cursor, and wraps the result through buildItem.
 */
package com.tordenix.intellij.qoder.editor.cache;

import com.tordenix.intellij.qoder.editor.model.InlayCompletionRequest;
import com.tordenix.intellij.qoder.service.model.Features;
import com.tordenix.intellij.qoder.util.CompletionUtil;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.google.gson.JsonObject;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.util.diff.Diff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.lsp4j.CompletionItem;

public class CompletionCache {
    private static final Logger LOG = Logger.getInstance(CompletionCache.class);
    /**
     * Cap on how much text before the cursor is stored and later compared; near the start of the
     * file, Math.max makes the prefix start at offset zero.
     */
    private static final int MAX_PREFIX_LENGTH = 512;
    private static final int MAX_SUFFIX_LENGTH = 512;

    /**
     * Kept newest first by timestamp; every method here reads or changes it only while
     * synchronized on the list itself.
     */
    @Getter
    final LinkedList<CacheItem> items = new LinkedList<>();

    public void add(InlayCompletionRequest request, CompletionItem completionItem) {
        String completionText = completionItem.getInsertText();
        String editorContent = request.getParams().getFileContent();
        // Prefix is up to 512 characters ending at the cursor; for example, a cursor at 600 gives
        // the range 88 to 600.
        String editorPrefix = editorContent.substring(
                Math.max(0, request.getCursorOffset() - MAX_PREFIX_LENGTH),
                request.getCursorOffset());
        String editorSuffix = "";
        String editorSuffixLine = "";
        // The stored suffix starts at the newline ending the cursor line, so it holds that newline
        // and later lines, while the rest of the cursor line goes to editorSuffixLine; with no
        // newline, the whole remainder is the line suffix and the suffix stays empty.
        int endOfLineOffset = editorContent.indexOf('\n', request.getCursorOffset());
        if (endOfLineOffset != -1) {
            editorSuffix = editorContent.substring(
                    endOfLineOffset,
                    Math.min(editorContent.length(), endOfLineOffset + MAX_SUFFIX_LENGTH));
            editorSuffixLine = editorContent.substring(request.getCursorOffset(), endOfLineOffset);
        } else {
            editorSuffixLine = editorContent.substring(request.getCursorOffset());
        }
        LOG.debug("add cache completion:" + completionText);
        add(CacheItem.builder()
                .requestId(request.getParams().getRequestId())
                .text(completionText)
                .editorPrefix(editorPrefix)
                .editorSuffix(editorSuffix)
                .editorSuffixLine(editorSuffixLine)
                .offset(request.getCursorOffset())
                .timestamp(System.currentTimeMillis())
                .build());
    }

    /**
     * Stamps the item and appends it, then sorts newest first and drops the oldest once more than
     * ten are held, so a re-added item moves to the front.
     */
    private void add(CacheItem item) {
        item.setTimestamp(System.currentTimeMillis());
        synchronized (items) {
            items.offer(item);
            items.sort(Comparator.comparingLong(CacheItem::getTimestamp).reversed());
            if (items.size() > 10) {
                items.pollLast();
            }
        }
    }


    /**
     * Returns the remaining part of a cached completion the user has been typing into, or null
     * when no item fits or its surroundings have changed.
     */
    public CompletionItem getCacheResult(Editor editor) throws Exception {
        int caretOffset = EditorUtil.getCaretOffset(editor);
        CacheItem validItem = null;
        String changeText = null;
        synchronized (items) {
            Iterator<CacheItem> it = items.iterator();
            while (it.hasNext()) {
                CacheItem item = it.next();
                // An item stored after the caret cannot have been typed into, and skipping it
                // keeps the text range below valid.
                if (item.offset > caretOffset) {
                    continue;
                }
                // changeText is what was typed since the item was stored: a cached "println(x)" at
                // offset 40 with the caret at 45 after typing "print" matches and leaves "ln(x)".
                changeText = editor.getDocument().getText(new TextRange(item.offset, caretOffset));
                if (item.text.startsWith(changeText)) {
                    // Removed here and re-added below so its timestamp is refreshed and it moves
                    // to the front, even when later checks reject it.
                    it.remove();
                    validItem = item;
                    break;
                }
            }
        }
        if (validItem != null) {
            validItem.setTimestamp(System.currentTimeMillis());
            add(validItem);
            String editorPrefix = editor.getDocument().getText(
                    new TextRange(Math.max(0, validItem.getOffset() - MAX_PREFIX_LENGTH), validItem.getOffset()));
            String editorContent = editor.getDocument().getText();
            // adjustOffset equals the caret offset, so the suffix is measured from the end of the
            // current line, the same way add stored it.
            int adjustOffset = validItem.getOffset() + changeText.length();
            int endOfLineOffset = editorContent.indexOf('\n', adjustOffset);
            String editorSuffix = "";
            if (endOfLineOffset != -1) {
                editorSuffix = editorContent.substring(endOfLineOffset, Math.min(editorContent.length(), endOfLineOffset + MAX_SUFFIX_LENGTH));
            }
            LOG.debug("valid cache completion item: " + validItem.text);
            // 前缀和后缀发生变化，缓存不生效
            if (!editorPrefix.equals(validItem.editorPrefix)
                    || !editorSuffix.equals(validItem.editorSuffix)) {
                LOG.debug("prefix or suffix changed, ignore");
                return null;
            }
            String editorLineSuffix = CompletionUtil.getCursorSuffix(editor, caretOffset);
            String adjustCompletionText = validItem.text.substring(changeText.length());

            // check suffix common prefix
            String commonPrefix = CompletionUtil.getCommonPrefix(adjustCompletionText, editorLineSuffix);
            if (StringUtils.isNotBlank(commonPrefix)) {
                LOG.debug("suffix common has prefix, ignore editorLineSuffix:" + editorLineSuffix +
                        " commonPrefix:" + commonPrefix +
                        " adjustCompletionText:" + adjustCompletionText +
                        " changeText:" + changeText +
                        " validItem.text:" + validItem.text);
                return null;
            }

            // When the rest of the line is the same as when the item was stored, the remaining
            // completion is returned unchanged.
            if (editorLineSuffix.equals(validItem.editorSuffixLine)) {
                LOG.debug("completion suffix match, editorLineSuffix:" + editorLineSuffix
                        + " commonPrefix:" + commonPrefix
                        + " , using cache result::" + adjustCompletionText);
                return buildItem(validItem, adjustCompletionText);
            }
            // 补全结果多行时，判断多行补全结果和多行后缀是否重合，避免重复覆盖
            List<String> completionLines = new ArrayList<>(Arrays.asList(adjustCompletionText.split("\n")));
            if (StringUtils.isNotBlank(editorLineSuffix)) {
                // When there is text after the caret and the clipping feature is off, the cache is
                // not used.
                if (!Features.COMPLETION_CACHE_DIFF_CLIP_ENABLE) {
                    LOG.debug("completion cache diff clip disabled");
                    return null;
                }
                CompletionUtil.removeOverlapTrailingLines(completionLines,
                        editor.getDocument().getText(),
                        caretOffset);
                // 缓存仅对部分场景进行diff比较，如单行函数调用、单行表达式
                if (!StringUtils.containsAny(completionLines.get(0), "(){}>") || !StringUtils.containsAny(editorLineSuffix, "(){}>")) {
                    return null;
                }
                int[] editorChars = editorLineSuffix.chars().toArray();
                int[] completionChars = completionLines.get(0).chars().toArray();
                // Only the completion's copy is normalized; the text returned below is cut from
                // the first line as it was, not from the normalized copy.
                CompletionUtil.normalizeCharPairs(completionChars);
                Diff.Change changelist = Diff.buildChanges(editorChars, completionChars);
                // A null change list means both sides are equal after normalization, so there is
                // nothing to insert.
                if (changelist == null) {
                    return null;
                }
                Diff.Change change = changelist.toList().get(0);
                // Only an insertion at the very start of the editor suffix is used, taking
                // inserted characters from position line1; suffix ")" against first line "a, b)"
                // inserts and returns "a, b".
                if (change.inserted > 0 && change.line0 == 0) {
                    return buildItem(validItem, new String(completionLines.get(0).chars().toArray(), change.line1, change.inserted));
                }

            } else {
                // With only whitespace after the caret, the remaining lines are rejoined and
                // returned.
                return completionLines.isEmpty() ? null : buildItem(validItem, String.join("\n", completionLines));
            }
            return null;
        }
        return null;
    }

    /**
     * Wraps the text as a finished completion marked as served from the cache; RequestId and
     * CacheId both carry the stored request id.
     */
    private CompletionItem buildItem(CacheItem item, String completionText) {
        CompletionItem result = new CompletionItem();
        result.setInsertText(completionText);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("RequestId", item.requestId);
        jsonObject.addProperty("CacheId", item.requestId);
        jsonObject.addProperty("finished", true);
        jsonObject.addProperty("useCache", true);
        result.setData(jsonObject);
        return result;
    }

    /**
     * Snapshot of one completion and the editor context it was produced in, plus the time it was
     * last stored or used, which orders the list.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class CacheItem {
        String text;
        String editorPrefix;
        String editorSuffix;
        String editorSuffixLine;
        String requestId;
        int offset;
        long timestamp;
    }
}
