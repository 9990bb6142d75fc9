/*
 * Watches edits in one editor so that the platform can keep a diff history, notify the language
 * server that a file changed, and re-trigger inline completion. Before each change it records file
 * content, and after each change it generates the matching diff patch. Each change with non-blank
 * old or new text in a real, indexable file schedules an index notification on this listener's
 * debouncer, 5 seconds out. Inline completion is re-triggered only for insertions made outside any
 * command where the caret is not at the end of the inserted text. Both callbacks first require a
 * live project, the selected editor, an available inlay manager and a supported language.
 */
package com.tordenix.intellij.cosy.listener;

import com.tordenix.intellij.cosy.core.Cosy;
import com.tordenix.intellij.cosy.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.cosy.editor.CosyInlayManager;
import com.tordenix.intellij.cosy.editor.DiffHistoryManager;
import com.tordenix.intellij.cosy.editor.inline.InlineEditUtil;
import com.tordenix.intellij.cosy.editor.model.CompletionTriggerConfig;
import com.tordenix.intellij.cosy.editor.model.InlayDisposeEventEnum;
import com.tordenix.intellij.cosy.editor.model.InlayTriggerEventEnum;
import com.tordenix.intellij.cosy.search.asyn.Debouncer;
import com.tordenix.intellij.cosy.search.enums.CompletionTriggerModeEnum;
import com.tordenix.intellij.cosy.util.EditorUtil;
import com.tordenix.intellij.cosy.util.FileUtil;
import com.tordenix.intellij.cosy.util.PsiUtils;
import com.tordenix.intellij.cosy.util.ThreadUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.editor.event.BulkAwareDocumentListener;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.jetbrains.annotations.NotNull;

public class CosyDocumentListener implements BulkAwareDocumentListener {
    private static final Logger LOGGER = Logger.getInstance(CosyDocumentListener.class);
    /**
     * Delay, in seconds, handed to the debouncer with the unit TimeUnit.SECONDS before the index
     * notification runs.
     */
    private static final int AUTO_SAVE_DELAY_SEC = 5;
    private static final Set<String> ALLOW_INLINE_EDIT_FORCE_COMMANDS = Set.of("Backspace", "退格");
    /**
     * One debouncer per listener, so it is shared only by edits arriving through this editor's
     * listener.
     */
    private final Debouncer autoSaveDebouncer;
    @NotNull
    private final Editor editor;

    public CosyDocumentListener(@NotNull Editor editor) {
        this.autoSaveDebouncer = new Debouncer();
        this.editor = editor;
    }

    /**
     * Runs while the document still holds its old text, so the diff history can capture the
     * pre-change content. Whole-text replacements are skipped here, matching
     * documentChangedNonBulk, which only generates a patch when the whole text was not replaced,
     * so recordings and patches stay paired.
     */
    @Override
    public void beforeDocumentChange(@NotNull DocumentEvent event) {
        Project project = this.editor.getProject();
        if (project == null || project.isDisposed() || !EditorUtil.isSelectedEditor(this.editor) || !CosyInlayManager.getInstance().isAvailable(this.editor) || !EditorUtil.isAvailableLanguage(this.editor) || event.isWholeTextReplaced()) {
            return;
        }
        DiffHistoryManager.getInstance().recordFileContent(event);
    }

    @Override
    public void documentChangedNonBulk(@NotNull DocumentEvent event) {
        Project project = this.editor.getProject();
        if (project == null || project.isDisposed() || !EditorUtil.isSelectedEditor(this.editor) || !CosyInlayManager.getInstance().isAvailable(this.editor)) {
            return;
        }

        CommandProcessor commandProcessor = CommandProcessor.getInstance();
        if (!EditorUtil.isAvailableLanguage(this.editor)) {
            return;
        }

        // Called before the command check, so edits made inside named commands such as typing
        // still schedule indexing.
        autoSaveIndex(event, this.editor);

        if (!event.isWholeTextReplaced()) {
            DiffHistoryManager.getInstance().generateDiffPatch(event);
        }

        // The command name is null only when no command is running; any edit made inside a command
        // stops here without re-triggering completion.
        if (commandProcessor.getCurrentCommandName() != null) {
            return;
        }

        // End offset of the inserted text: inserting 3 characters at offset 10 gives 13. If the
        // caret already sits there, the method returns.
        int changeOffset = event.getOffset() + event.getNewLength();
        if (this.editor.getCaretModel().getOffset() == changeOffset) {
            return;
        }

        // 续写或编辑后重新触发补全渲染
        int offset = event.getOffset() + event.getNewLength();
        // Pure deletions have a new length of 0 and leave inline items untouched.
        if (event.getNewLength() > 0) {
            if (isIgnoreChange(event, this.editor, offset)) {
                // An ignored change removes every inline item in this editor instead of requesting
                // new ones.
                InlineEditUtil.disposeAllInline(this.editor, InlayDisposeEventEnum.DOCUMENT_CHANGE);
            } else {
                // Requests completion at the end of the change with the default config for a
                // document-change event in AUTO mode.
                CosyInlayManager.getInstance().editorChanged(CompletionTriggerConfig.defaultConfig(InlayTriggerEventEnum.DOCUMENT_CHANGE), this.editor, changeOffset, CompletionTriggerModeEnum.AUTO);
            }
        }
    }

    /**
     * Returns true when there is no new text, or when the editor is not the main editor (unit-test
     * mode excepted). It also returns true when the editor refuses modification or a guarded range
     * covers the offset.
     */
    private boolean isIgnoreChange(DocumentEvent event, Editor editor, int offset) {
        Document document = event.getDocument();
        if (event.getNewLength() < 1) {
            return true;
        } else if ((!editor.getEditorKind().equals(EditorKind.MAIN_EDITOR) && !ApplicationManager.getApplication().isUnitTestMode())) {
            return true;
        } else if (!EditorModificationUtil.checkModificationAllowed(editor) || document.getRangeGuard(offset, offset) != null) {
            // Fires the document's read-only modification attempt so its listeners react as they
            // would to a blocked write.
            document.fireReadOnlyModificationAttempt();
            return true;
        }
        return false;
    }

    /**
     * 自动保存索引
     *
     * @param event  DocumentEvent
     * @param editor Editor
     */
    private void autoSaveIndex(DocumentEvent event, Editor editor) {
        // An empty command name, which is distinct from null (no command), ends the method without
        // scheduling.
        CommandProcessor commandProcessor = CommandProcessor.getInstance();
        if ("".equals(commandProcessor.getCurrentCommandName())) {
            return;
        }

        // StringUtils.isBlank also treats whitespace-only text as blank, so typing a space or
        // newline over whitespace schedules nothing.
        if (StringUtils.isBlank(event.getOldFragment()) && StringUtils.isBlank(event.getNewFragment())) {
            return;
        }
        // 1. 初始化项目、文档、虚拟文件信息
        Project project = editor.getProject();
        Document document = event.getDocument();
        FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
        VirtualFile virtualFile = fileDocumentManager.getFile(document);
        // Documents with no backing file, such as in-memory ones, cannot be indexed.
        if (virtualFile == null) {
            return;
        }
        // 2. 跳过无需索引的文件
        if (FileUtil.isIgnoreIndexFile(project, virtualFile)) {
            return;
        }
        // 保存时索引 防抖动5秒
        autoSaveDebouncer.debounce(() -> {
            // 2.1跳过check失败的项目
            if (!Cosy.INSTANCE.checkCosy(project, false)) {
                return;
            }
            // 2.2 文件未变更的不执行索引
            if (!fileDocumentManager.isDocumentUnsaved(document)) {
                LOGGER.debug("Document is not modified, skip auto save", virtualFile.getName());
                return;
            }

            // 语法检查有误的文件不自动索引
            if (PsiUtils.hasErrors(project, document)) {
                LOGGER.debug("File has errors, skip indexing", virtualFile.getName());
                return;
            }

            // 3. 当前文件为变更文档 进行索引，更新索引通知
            ThreadUtil.executeIndex(() -> {
                LOGGER.debug("Change file:" + virtualFile.getPresentableUrl());
                DidSaveTextDocumentParams params = new DidSaveTextDocumentParams();
                // The presentable URL of the virtual file serves as the document identifier sent
                // to the server.
                TextDocumentIdentifier textDocument = new TextDocumentIdentifier(virtualFile.getPresentableUrl());
                params.setTextDocument(textDocument);
                params.setText(document.getText());
                LanguageWebSocketService service = Cosy.INSTANCE.getLanguageService(project);
                // With no language service for the project, the notification is dropped without
                // logging.
                if (service == null) {
                    return;
                }
                service.getServer().getTextDocumentService().didSave(params);

            });
        }, AUTO_SAVE_DELAY_SEC, TimeUnit.SECONDS);

    }
}
