package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.completion.CosyCompletionService;
import com.tordenix.intellij.qoder.editor.cache.CompletionCacheManager;
import com.tordenix.intellij.qoder.editor.model.CompletionTriggerConfig;
import com.tordenix.intellij.qoder.editor.model.CosyEditorInlayItem;
import com.tordenix.intellij.qoder.editor.model.InlayCompletionRequest;
import com.tordenix.intellij.qoder.editor.model.InlayTriggerEventEnum;
import com.tordenix.intellij.qoder.editor.request.InlayPreviewRequest;
import com.tordenix.intellij.qoder.search.enums.CompletionTriggerModeEnum;
import com.tordenix.intellij.qoder.service.model.Features;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.intellij.codeInsight.lookup.LookupManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.lsp4j.CompletionItem;

/**
 * Text helpers of inline completion, and the completion asked for ahead while an inline edit is
 * pending, so that its answer waits in the completion cache.
 */
public final class CompletionUtil {
    private static final Logger LOG = Logger.getInstance(CompletionUtil.class);

    private static final Pattern SINGLE_TOKEN_PATTERN = Pattern.compile("[\\w$]*|\\W");

    private static final String CHAR_PAIRS_FROM = "（）【】｛｝《》“”‘’，；：";

    private static final String CHAR_PAIRS_TO = "()[]{}<>\"\"'',;:";

    private static final long PRE_COMPLETION_TIMEOUT = 10_000L;

    private CompletionUtil() {
    }

    /**
     * The text of the caret line before offset.
     */
    public static String getCursorPrefix(Editor editor, int offset) {
        Document document = editor.getDocument();
        int line = document.getLineNumber(offset);
        return document.getText(new TextRange(document.getLineStartOffset(line), offset));
    }

    /**
     * The text of the caret line after offset.
     */
    public static String getCursorSuffix(Editor editor, int offset) {
        Document document = editor.getDocument();
        int line = document.getLineNumber(offset);
        return document.getText(new TextRange(offset, document.getLineEndOffset(line)));
    }

    public static String getCommonPrefix(String first, String second) {
        return StringUtils.getCommonPrefix(first, second);
    }

    /**
     * Drops the last completion lines that repeat the lines that already follow the caret line,
     * so accepting does not write them twice.
     */
    public static void removeOverlapTrailingLines(List<String> completionLines, String documentText, int caretOffset) {
        int lineEnd = documentText.indexOf('\n', caretOffset);
        if (lineEnd < 0 || completionLines.size() < 2) {
            return;
        }
        String[] following = documentText.substring(lineEnd + 1).split("\n", -1);
        for (int count = Math.min(completionLines.size() - 1, following.length); count > 0; count--) {
            boolean same = true;
            for (int i = 0; i < count && same; i++) {
                String line = completionLines.get(completionLines.size() - count + i).trim();
                same = !line.isEmpty() && line.equals(following[i].trim());
            }
            if (same) {
                completionLines.subList(completionLines.size() - count, completionLines.size()).clear();
                return;
            }
        }
    }

    /**
     * Turns full-width brackets, quotes and marks into their plain forms, in place.
     */
    public static void normalizeCharPairs(int[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int index = CHAR_PAIRS_FROM.indexOf(chars[i]);
            if (index >= 0) {
                chars[i] = CHAR_PAIRS_TO.charAt(index);
            }
        }
    }

    /**
     * While the IDE's own completion popup is open, inline suggestions come only if the settings
     * allow them beside it.
     */
    public static boolean isTriggerWhenLookup(Editor editor) {
        if (LookupManager.getActiveLookup(editor) == null) {
            return true;
        }
        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        return setting == null || setting.getParameter().getCloud().isShowInlineWhenIDECompletion();
    }

    /**
     * A change is worth a completion when it added text that is not only spaces on one line.
     */
    public static boolean isValidDocumentChange(Document document, int newOffset, int oldOffset, PsiElement element) {
        if (newOffset <= oldOffset || newOffset > document.getTextLength()) {
            return false;
        }
        String changed = document.getText(new TextRange(oldOffset, newOffset));
        return changed.contains("\n") || StringUtils.isNotBlank(changed);
    }

    public static String getCompletionText(Object item) {
        if (item instanceof CompletionItem) {
            CompletionItem completionItem = (CompletionItem) item;
            return completionItem.getInsertText() != null ? completionItem.getInsertText() : completionItem.getLabel();
        }
        return item == null ? null : item.toString();
    }

    /**
     * One word, or one sign.
     */
    public static boolean isCompletionTextSingleToken(String text) {
        return text == null || SINGLE_TOKEN_PATTERN.matcher(text.trim()).matches();
    }

    /**
     * The widest line of the item in the editor's font, in pixels.
     */
    public static int getInlayChunkMaxPixelLength(Editor editor, InlayCompletionRequest request, CosyEditorInlayItem item) {
        return FontUtil.calculateWidth(editor, item.getContent(), List.of(item.getContent().split("\n", -1)));
    }

    public static void triggerCursorPreCompletion(Editor editor) {
        triggerPreCompletion(editor, Features.COMPLETION_AUTO_DELAY.longValue());
    }

    /**
     * After delay, asks for the completion at the caret and keeps its answer in the completion
     * cache, where the next typing there finds it.
     */
    public static void triggerPreCompletion(Editor editor, long delay) {
        ThreadUtil.execute(() -> {
            ThreadUtil.sleep(delay);
            if (editor.isDisposed() || editor.getProject() == null) {
                return;
            }
            InlayCompletionRequest request = ApplicationManager.getApplication().runReadAction(
                    (com.intellij.openapi.util.Computable<InlayCompletionRequest>) () -> InlayPreviewRequest.build()
                            .buildSyncCompletionRequest(CompletionTriggerConfig.defaultConfig(InlayTriggerEventEnum.TYPING),
                                    editor, editor.getDocument(), EditorUtil.getCaretOffset(editor), CompletionTriggerModeEnum.AUTO));
            if (request == null) {
                return;
            }
            List<CompletionItem> items = CosyCompletionService.getInstance()
                    .completion(editor.getProject(), request.getParams(), PRE_COMPLETION_TIMEOUT);
            if (items != null && !items.isEmpty()) {
                LOG.debug("pre completion cached for request " + request.getParams().getRequestId());
                CompletionCacheManager.getInstance().add(request, items.get(0));
            }
        });
    }
}
