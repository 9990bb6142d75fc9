/*
 * Reports each edit, just before it is applied, to the project's FileChangeService. The report
 * holds the changed fragment and about three lines of surrounding context read from the document
 * while it still holds the old text. Edits in documents with no active editor, or whose editor has
 * no project, are ignored. Each report holds one change event with the old and new fragments and
 * their line and offset span.
 */
package com.tordenix.intellij.qoder.listener;

import com.tordenix.intellij.qoder.core.lsp.model.params.WillChangeTextDocumentParams;
import com.tordenix.intellij.qoder.service.FileChangeService;
import com.tordenix.intellij.qoder.util.DocumentUtils;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.BulkAwareDocumentListener;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Used for listening to changes in the file content within the document.
 *
 */
public final class FileChangeWatchListener implements BulkAwareDocumentListener, Disposable {

    private static final Logger LOGGER = Logger.getInstance(FileChangeWatchListener.class);

    @Override
    public void beforeDocumentChange(@NotNull DocumentEvent event) {
        Document document = event.getDocument();
        Editor editor = EditorUtil.getActiveEditor(document);
        // Changes made with no active editor, such as background document updates, are not
        // reported.
        if (editor == null || editor.getProject() == null) {
            return;
        }
        // Because this runs before the change, the line number and all text read below come from
        // the unmodified document.
        int lineNumber = document.getLineNumber(event.getOffset());
        LOGGER.debug("beforeDocumentChange getOldFragment:" + event.getOldFragment() + " getNewFragment:" + event.getNewFragment() + " getOffset:" + event.getOffset() + "lineNumber:" + lineNumber);

        // Documents not backed by a file report an empty path instead of null.
        String filePath = Optional.ofNullable(FileDocumentManager.getInstance().getFile(document))
                .map(VirtualFile::getPath)
                .orElse(StringUtils.EMPTY);

        // Number of context lines added above and below the edited range.
        int outOfRangeLine = 3;
        String oldFragStr = event.getOldFragment().toString();
        String newFragStr = event.getNewFragment().toString();

        // Line counts come from newline characters; for example, replacing "a\nb" with "x" gives
        // deleteLines 1 and insertLines 0.
        long deleteLines = StringUtils.countMatches(oldFragStr, "\n");
        long insertLines = StringUtils.countMatches(newFragStr, "\n");

        int fromLine = Math.max(0, lineNumber - outOfRangeLine);
        int lineStartOffset = document.getLineStartOffset(fromLine);
        String selectedText = DocumentUtils.getDocumentLines(document, fromLine, (int) (lineNumber + deleteLines + outOfRangeLine));
        // end line, start with 0
        int originEndLine = lineNumber + (int) insertLines;
        int endLine = lineNumber + (int) insertLines + outOfRangeLine;
        WillChangeTextDocumentParams params = new WillChangeTextDocumentParams();
        params.setFilePath(filePath);
        params.setOriginalFragment(selectedText);
        params.setOriginalStartLine(fromLine);
        params.setOriginalEndLine(endLine);
        params.setOriginalStartOffset(lineStartOffset);
        // The original end offset is the context start offset plus the length of the context text
        // read above.
        params.setOriginalEndOffset(lineStartOffset + selectedText.length());
        // endOffset marks where the inserted text will end once applied: the change offset plus
        // the length of the new fragment.
        params.setEvents(Collections.singletonList(WillChangeTextDocumentParams.FileChangeEvent.builder().oldFragment(oldFragStr).newFragment(newFragStr).startLine(lineNumber).endLine(originEndLine).startOffset(event.getOffset()).endOffset(event.getOffset() + newFragStr.length()).build()));
        FileChangeService fileChangeService = editor.getProject().getService(FileChangeService.class);
        // The service may be absent for a project, in which case the event is dropped.
        if (fileChangeService != null) {
            fileChangeService.addFileChangeEvent(params);
        }
    }

    @Override
    public void dispose() {
    }
}
