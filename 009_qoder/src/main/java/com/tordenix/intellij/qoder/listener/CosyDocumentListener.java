/*
 * Watches one editor's document and reacts to single, non-bulk changes in two ways. It first
 * checks that the project is open, that the editor is the selected one, that it can show inlays
 * and that its language is supported. It then always calls autoSaveIndex, before the command and
 * caret checks, so indexing is scheduled even for changes that will not trigger completion. After
 * five seconds, autoSaveIndex sends the full text to the language server as a didSave if the
 * document is still unsaved and has no PSI errors. Completion fires only for inserted text made
 * outside a named command while the caret is away from the end of the change; otherwise, protected
 * or read-only regions clear all inline content.
 */
package com.tordenix.intellij.qoder.listener;

import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.qoder.editor.CosyInlayManager;
import com.tordenix.intellij.qoder.editor.inline.InlineEditUtil;
import com.tordenix.intellij.qoder.editor.model.CompletionTriggerConfig;
import com.tordenix.intellij.qoder.editor.model.InlayDisposeEventEnum;
import com.tordenix.intellij.qoder.editor.model.InlayTriggerEventEnum;
import com.tordenix.intellij.qoder.search.asyn.Debouncer;
import com.tordenix.intellij.qoder.search.enums.CompletionTriggerModeEnum;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.PsiUtils;
import com.tordenix.intellij.qoder.util.ThreadUtil;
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

/**
 * Through BulkAwareDocumentListener, documentChangedNonBulk is called only for changes made
 * outside bulk update mode.
 */
public class CosyDocumentListener implements BulkAwareDocumentListener {
    private static Logger LOGGER = Logger.getInstance(CosyDocumentListener.class);
    private static final int AUTO_SAVE_DELAY_SEC = 5;
    private static final Set<String> ALLOW_INLINE_EDIT_FORCE_COMMANDS = Set.of("Backspace", "退格");
    /**
     * Each listener has its own debouncer, so each editor schedules its own auto-save.
     */
    private final Debouncer autoSaveDebouncer = new Debouncer();
    @NotNull private final Editor editor;

    public CosyDocumentListener(@NotNull Editor editor) {
        this.editor = editor;
    }

    @Override
    public void documentChangedNonBulk(@NotNull DocumentEvent event) {
        Project project = this.editor.getProject();
        if (project == null || project.isDisposed()) {
            return;
        }

        if (!EditorUtil.isSelectedEditor(this.editor)) {
            return;
        }
        // 如果该 editor 不允许展示 inlay，则不处理
        if (!CosyInlayManager.getInstance().isAvailable(this.editor)) {
            return;
        }

        final CommandProcessor commandProcessor = CommandProcessor.getInstance();
        if (!EditorUtil.isAvailableLanguage(this.editor)) {
            return;
        }

        // 修改时自动索引
        autoSaveIndex(event, this.editor);

        // 命令执行期间产生的文档变更不触发补全
        String commandName = commandProcessor.getCurrentCommandName();
        // A change made while a named command runs never triggers completion, but by this point
        // the indexing step has already been scheduled.
        if (commandName != null) {
            return;
        }
        // For example, inserting "ab" at offset 10 gives a change end of 12; if the caret is at 12
        // the method returns here.
        int changeOffsetEnd = event.getOffset() + event.getNewLength();
        // 光标位于变更末尾时，不在此处触发补全
        if (this.editor.getCaretModel().getOffset() == changeOffsetEnd) {
            return;
        }
        // This holds the same value as changeOffsetEnd and is the position checked for a range
        // guard.
        int changeOffset = event.getOffset() + event.getNewLength();;
        // 仅处理有新增内容的变更
        if (event.getNewLength() > 0) {
            // 检查是否在保护区中，如果是protected区域则忽略，检测编辑器是否允许编辑
            boolean ignoreChange = isIgnoreChange(event, this.editor, changeOffset);
            if (ignoreChange) {
                // 忽略的变更：清除所有 inline 内容
                InlineEditUtil.disposeAllInline(this.editor, InlayDisposeEventEnum.DOCUMENT_CHANGE);
            } else {
                // 以变更末尾位置触发自动补全
                CosyInlayManager.getInstance().editorChanged(CompletionTriggerConfig.defaultConfig(InlayTriggerEventEnum.DOCUMENT_CHANGE), editor,changeOffsetEnd, CompletionTriggerModeEnum.AUTO);
            }
        }
    }

    private boolean isIgnoreChange(DocumentEvent event, Editor editor, int changeOffset) {
        Document document = event.getDocument();
        // The caller only reaches this for positive lengths, so this branch guards other callers.
        if (event.getNewLength() < 1) {
            return true;
        }
        // 如果编辑器不是主要类型的编辑器，并且不是单元测试，则忽略
        if (!editor.getEditorKind().equals(EditorKind.MAIN_EDITOR) && !ApplicationManager.getApplication().isUnitTestMode()) {
            return true;
        }
        // 检查编辑器是否允许修改，并且文档的当前偏移量处于未保护的区域
        if (EditorModificationUtil.checkModificationAllowed(editor) && document.getRangeGuard(changeOffset, changeOffset) == null) {
            return false;
        }
        // Listeners are told that a read-only region was touched before the change is reported as
        // ignored.
        document.fireReadOnlyModificationAttempt();
        return true;
    }

    /** 修改完代码后自动索引 */
    private void autoSaveIndex(DocumentEvent event, Editor editor) {
        CommandProcessor commandProcessor = CommandProcessor.getInstance();
        // Only an empty command name returns here; a null name, meaning no command, continues.
        if ("".equals(commandProcessor.getCurrentCommandName())) {
            return;
        }

        // A change whose old and new text are both blank, such as inserting only spaces or
        // newlines, is skipped.
        if (StringUtils.isBlank(event.getOldFragment())
                && StringUtils.isBlank(event.getNewFragment())) {
            return;
        }

        Project project = editor.getProject();
        Document document = event.getDocument();
        FileDocumentManager manager = FileDocumentManager.getInstance();
        VirtualFile file = manager.getFile(document);
        if (file == null) {
            return;
        }
        if (FileUtil.isIgnoreIndexFile(project, file)) {
            return;
        }

        // The checks run inside the delayed task, so they see the document as it is when the task
        // fires, not as it was at the change.
        autoSaveDebouncer.debounce(
                () -> {
                    if (!Cosy.INSTANCE.checkCosy(project,false)) {
                        return;
                    }
                    // If the document was saved in the meantime, nothing is sent.
                    if (!manager.isDocumentUnsaved(document)) {
                        LOGGER.debug("Document is not modified, skip auto save", file.getName());
                        return;
                    }
                    // Files whose PSI reports errors are not sent for indexing until a later
                    // change triggers this again.
                    if (PsiUtils.hasErrors(project, document)) {
                        LOGGER.debug("File has errors, skip indexing", file.getName());
                        return;
                    }
                    // The request is built and sent on the index executor, not on the debouncer's
                    // thread.
                    ThreadUtil.executeIndex(
                            () -> {
                                LOGGER.debug("Change file:" + file.getPresentableUrl());
                                DidSaveTextDocumentParams textDocumentParams =
                                        new DidSaveTextDocumentParams();
                                TextDocumentIdentifier textDocument =
                                        new TextDocumentIdentifier(file.getPresentableUrl());
                                textDocumentParams.setTextDocument(textDocument);
                                // The document's whole current text is included, keyed by the
                                // file's presentable URL.
                                textDocumentParams.setText(document.getText());
                                LanguageWebSocketService languageService =
                                        Cosy.INSTANCE.getLanguageService(project);
                                // If no language service is available for the project, the request
                                // is dropped.
                                if (languageService != null) {
                                    languageService
                                            .getServer()
                                            .getTextDocumentService()
                                            .didSave(textDocumentParams);
                                }
                            });
                },
                AUTO_SAVE_DELAY_SEC,
                TimeUnit.SECONDS);
    }
}
