/*
 * After a completion is accepted, decides whether to prefetch a completion for the following line
 * and, if so, requests it against a throwaway document. triggerNext requires the caret to be at
 * the line end or directly between "{}" or between XML tags. A blank line triggers right at the
 * caret. Otherwise it copies the document text, inserts a newline plus estimated indentation at
 * the caret, and triggers at the end of the new line. triggerService builds the request and, on a
 * worker thread, reports telemetry, calls the completion service and stores the first item in
 * CompletionCacheManager. The editor's real document is not modified.
 */
package com.tordenix.intellij.qoder.editor.request;

import com.tordenix.intellij.qoder.completion.CosyCompletionService;
import com.tordenix.intellij.qoder.editor.cache.CompletionCacheManager;
import com.tordenix.intellij.qoder.editor.model.CompletionTriggerConfig;
import com.tordenix.intellij.qoder.editor.model.InlayCompletionRequest;
import com.tordenix.intellij.qoder.editor.model.InlayTriggerEventEnum;
import com.tordenix.intellij.qoder.search.enums.CompletionTriggerModeEnum;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.util.TextRange;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.lsp4j.CompletionItem;
import org.jetbrains.annotations.NotNull;

/**
 * 下一行补全触发器：在用户接受补全后，判断是否需要在下一行触发补全，
 * 如果需要则基于插入换行后的虚拟文档发起补全请求，并将结果放入缓存
 */
public class NextCompletionRequest {
    private static final Logger LOGGER = Logger.getInstance(NextCompletionRequest.class);
    /**
     * Matches any single tag-like run from "<" to the next ">".
     */
    protected static final Pattern XML_TAG_PATTERN = Pattern.compile("<[^>]+>");

    public static NextCompletionRequest build() {
        return new NextCompletionRequest();
    }

    /**
     * 触发下一行补全的逻辑
     * 当前行为空行时，直接在当前位置触发补全；
     * 否则在光标处插入换行及缩进，在新行行尾触发补全
     *
     * @param editor 编辑器实例，不能为null
     */
    public void triggerNext(@NotNull Editor editor) {
        // A disposed editor cannot be read, so nothing is triggered.
        if (editor.isDisposed()) {
            LOGGER.warn("editor is disposed, cannot trigger next completion");
            return;
        }
        
        int caretOffset = EditorUtil.getCaretOffset(editor);
        Document document = editor.getDocument();
        int lineNumber = document.getLineNumber(caretOffset);
        int lineEndOffset = document.getLineEndOffset(lineNumber);

        boolean isInCurlyBraces = isBetweenCurlyBraces(document, caretOffset);
        boolean isInXmlTags = isBetweenXmlTags(document, caretOffset);
        // Lets a caret that is not at the line end pass the check below, but only when it sits
        // directly between "{" and "}" or between ">" and "<".
        boolean isInValidMiddle = isInCurlyBraces || isInXmlTags;
        // 如果光标不是在行尾，且不在{}或xml标签之间，则忽略
        if (caretOffset != lineEndOffset && !isInValidMiddle) {
            LOGGER.info("Cursor not at line end, ignoring next completion trigger");
            return;
        }
        
        String lineText = document.getText(new TextRange(
            document.getLineStartOffset(lineNumber), lineEndOffset));
        // 获取光标后一部分代码
        String afterCaretText = document.getText(new TextRange(caretOffset, lineEndOffset));
        // On a blank line, completion runs at the caret in the real document, with no inserted
        // text.
        if (StringUtils.isBlank(lineText)) {
            LOGGER.info("Line is empty, triggering completion at current position");
            // The request is built inside a read action because it reads editor and document
            // state.
            ApplicationManager.getApplication().runReadAction((Runnable) () -> triggerService(editor, editor.getDocument(), caretOffset));
            return;
        }

        // 只有非return行，且光标在行尾或{}/xml标签之间时才允许触发
        if (!checkValidTrigger(lineText, afterCaretText, isInValidMiddle)) {
            LOGGER.info("Invalid trigger position, ignoring next completion trigger");
            return;
        }

        ApplicationManager.getApplication().runReadAction((Runnable) () -> {
            try {
                StringBuilder virtualDocumentText = new StringBuilder(document.getText());
                getLineIndent(lineText);
                // 当前行补全成功后，需要将光标移动到下一行
                int newCaretLine = lineNumber + 1;
                // The inserted text always starts with "\n", so the new caret line is lineNumber +
                // 1. For example, "    foo();" with the caret at its end gets "\n    ", and the
                // caret goes to the end of the next line, after its four spaces. In the brace or
                // tag case, the closing part moves to lineNumber + 2.
                virtualDocumentText.insert(caretOffset, getInsertCode(editor, lineText, isInCurlyBraces, isInXmlTags));
                EditorFactory editorFactory = EditorFactory.getInstance();
                // A standalone document built from the modified text; it is not attached to any
                // file or editor.
                Document virtualDocument = editorFactory.createDocument(virtualDocumentText);
                int newCaretOffset = virtualDocument.getLineEndOffset(newCaretLine);

                LOGGER.info("Triggering next completion at new position: " + newCaretOffset);
                // 触发补全
                triggerService(editor, virtualDocument, newCaretOffset);
            } catch (Exception e) {
                LOGGER.error("Error in triggering next completion", e);
            }
        });
    }

    private void triggerService(Editor editor, Document document, int triggerOffset) {
        // 构建完整的补全请求
        try {
            // The request pairs the real editor with the given document and offset; a null request
            // ends the trigger silently.
            InlayCompletionRequest request = InlayPreviewRequest.build()
                    .buildSyncCompletionRequest(CompletionTriggerConfig.defaultConfig(InlayTriggerEventEnum.ACCEPT_TRIGGER), editor, document, triggerOffset, CompletionTriggerModeEnum.ACCEPT);
            if (request == null) {
                return;
            }

            // Runs off the caller's thread because the completion call can block for up to 10,000
            // ms.
            ThreadUtil.execute(() -> {
                // 上报埋点
                TelemetryService.getInstance().triggerCompletion(CompletionTriggerModeEnum.ACCEPT, editor, request.getParams());

                // 发送补全请求
                List<CompletionItem> items = CosyCompletionService.getInstance().completion(editor.getProject(), request.getParams(), 10_000L);
                if (items == null || items.isEmpty()) {
                    LOGGER.debug("trigger completion by accept no items, triggerOffset:" + triggerOffset);
                    return;
                }

                // 将响应添加到缓存中
                LOGGER.debug("add completion cache result for request " + request.getParams().getRequestId());
                // Only the first returned item is cached for this request; the others are
                // discarded.
                CompletionItem completionItem = items.get(0);
                CompletionCacheManager.getInstance().add(request, completionItem);
            });
        } catch (Exception e) {
            LOGGER.warn("Error in triggering next completion", e);
        }
    }

    /**
     * 判断是否在双花括号之间
     * @param document 文档
     * @param offset 当前光标位置
     * @return true 在{}之间
     */
    private boolean isBetweenCurlyBraces(Document document, int offset) {
        // An offset at or past the text length returns false, so a caret at the very end of the
        // document never counts.
        if (document == null || offset < 0 || offset >= document.getTextLength()) {
            return false;
        }
        // 获取当前光标的行号
        int lineNumber = document.getLineNumber(offset);
        int lineStartOffset = document.getLineStartOffset(lineNumber);
        int lineEndOffset = document.getLineEndOffset(lineNumber);

        // 获取当前行的文本内容
        String lineText = document.getText(new TextRange(lineStartOffset, lineEndOffset));

        // 检查光标左右两侧的字符
        int column = offset - lineStartOffset;
        // A character is needed on both sides of the caret, so column 0 and the line end return
        // false.
        if (column <= 0 || column >= lineText.length()) {
            return false;
        }
        // For example, in "if (x) {}" with the caret between the braces, both checks are true.
        boolean leftBraceIndex = lineText.charAt(column - 1) == '{';
        boolean rightBraceIndex = lineText.charAt(column) == '}';

        return leftBraceIndex && rightBraceIndex;
    }

    /**
     * 判断是否在双xml标签之间
     * @param document 文档
     * @param offset 当前光标位置
     * @return true 在双xml标签之间
     */
    private boolean isBetweenXmlTags(Document document, int offset) {
        if (document == null || offset < 0 || offset >= document.getTextLength()) {
            return false;
        }

        // 获取当前光标的行号
        int lineNumber = document.getLineNumber(offset);
        int lineStartOffset = document.getLineStartOffset(lineNumber);
        int lineEndOffset = document.getLineEndOffset(lineNumber);

        // 获取当前行的文本内容
        String lineText = document.getText(new TextRange(lineStartOffset, lineEndOffset));

        // 检查光标左右两侧的字符
        int column = offset - lineStartOffset;
        if (column <= 0 || column >= lineText.length()) {
            return false;
        }
        // For example, in "<div></div>" with the caret after "<div>", both characters match, and
        // the pattern then finds "<div>" in the trimmed line.
        boolean leftBraceIndex = lineText.charAt(column - 1) == '>';
        boolean rightBraceIndex = lineText.charAt(column) == '<';

        Matcher matcher = XML_TAG_PATTERN.matcher(lineText.trim());

        return leftBraceIndex && rightBraceIndex && matcher.find();
    }

    /**
     * 判断是否是有效的触发位置：不能是return行，且满足以下条件之一：
     * 1. 光标后文本为空
     * 2. 光标在{}之间或xml标签之间
     * @param lineText 光标所在行的文本
     * @param afterCaretText 光标后一部分文本
     * @param isInCurlyBraces 是否在{}之间，或xml标签之间
     * @return true 有效的触发位置
     */
    private boolean checkValidTrigger(String lineText, String afterCaretText, boolean isInCurlyBraces) {
        // 如果是return，return; 行，则不触发
        if (lineText.trim().startsWith("return ") || lineText.trim().startsWith("return;")) {
            // Leading whitespace is trimmed first, so "    return x;" is rejected, while
            // "returnValue = 1;" does not match either prefix.
            return false;
        }
        // 如果光标后一部分文本为空，则触发
        if (StringUtils.isBlank(afterCaretText)) {
            // A caret followed only by whitespace is treated the same as a caret at the line end.
            return true;
        }
        // 在{}之间或xml标签之间，允许触发
        if (isInCurlyBraces) {
            return true;
        }
        return false;
    }

    private String getInsertCode(Editor editor, String lineText, boolean isInCurlyBraces, boolean isInXmlTags) {
        // Lines ending in ";" or "}" keep the current indent, and this is checked first, so "
        // f() {}" gets no extra level. Lines ending in "{" or ":", or a caret in braces or tags,
        // add one level. For example, "    if (a) {" with spaces and tab size 4 gives eight
        // spaces. Any other ending gets no indent.
        String currentLineIndent = getLineIndent(lineText);
        String nextIndent = "";
        // 根据当前行的内容，估算下一行的缩进
        if (lineText.endsWith(";") || lineText.endsWith("}")) {
            nextIndent = currentLineIndent;
        } else if (lineText.endsWith("{") || lineText.endsWith(":") || isInXmlTags || isInCurlyBraces) {
            // One level is a tab character when the editor uses tabs, otherwise tabSize spaces.
            boolean useTab = editor.getSettings().isUseTabCharacter(editor.getProject());
            int tabSize = editor.getSettings().getTabSize(editor.getProject());
            nextIndent = currentLineIndent;
            if (useTab) {
                // 使用制表符时，一级缩进为一个制表符
                nextIndent = nextIndent + "\t";
            } else {
                nextIndent = nextIndent + " ".repeat(tabSize);
            }
        }

        // Outside braces or tags, only the newline and the next line's indent are inserted.
        if (!isInCurlyBraces && !isInXmlTags) {
            return "\n" + nextIndent;
        }
        // 在{}之间，或xml标签之间，需要在\n后面添加一个\n，并在\n后面添加缩进
        return "\n" + nextIndent + "\n" + currentLineIndent;
    }

    private String getLineIndent(String line) {
        // The result is used as the current line's indentation string when building inserted text.
        return com.tordenix.intellij.qoder.util.StringUtils.countLeadingLength(line,
                com.tordenix.intellij.qoder.util.StringUtils.TAB_SPACE_PATTERN);
    }
}
