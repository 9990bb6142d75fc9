/*
 * When an editor is created with an open project and inlay support, wires a set of listeners onto
 * it and ties all of them to one disposable that is disposed with the editor. Each editor gets its
 * own caret listener, document listener and inline-chat selection listener. The two selection
 * listeners held as fields are shared by every editor this factory listener handles. A
 * subscription to UI settings changes is also added; it clears the editor's inline edits, and
 * because the bus connection uses the same disposable, it ends when the editor closes.
 */
package com.tordenix.intellij.qoder.listener;

import com.tordenix.intellij.qoder.editor.CosyInlayManager;
import com.tordenix.intellij.qoder.editor.CosyInlineEditManager;
import com.tordenix.intellij.qoder.editor.model.InlayDisposeEventEnum;
import com.tordenix.intellij.cosy.ui.chat.inline.InlineChatSelectionListener;
import com.intellij.ide.ui.UISettingsListener;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import org.jetbrains.annotations.NotNull;

public class CosyEditorListener implements EditorFactoryListener {
    /**
     * One instance serves all editors, so any state it keeps is shared across them.
     */
    private final CosyInlayCompletionSelectionListener selectionListener = new CosyInlayCompletionSelectionListener();
    /**
     * This shared instance's alarm debounces selections across all editors at once.
     */
    private final CosyCurrentFileSelectionListener currentFileSelectionListener = new CosyCurrentFileSelectionListener();
    @Override
    public void editorCreated(@NotNull EditorFactoryEvent event) {
        final Editor editor = event.getEditor();
        final Project project = editor.getProject();
        // 如果编辑器配置不满足条件，则不做处理
        if (project == null || project.isDisposed() || !CosyInlayManager.getInstance().isAvailable(editor)) {
            return;
        }
        // 编辑器释放时一并释放相关资源
        Disposable disposable = Disposer.newDisposable("cosyEditorListener");
        // Disposing this with the editor removes every listener and the message-bus connection
        // registered against it below.
        EditorUtil.disposeWithEditor(editor, disposable);
        final CaretModel caretModel = editor.getCaretModel();
        final Document document = editor.getDocument();
        // 为编辑器添加光标变化监听器和文档变化监听器
        caretModel.addCaretListener(new CosyCaretListener(editor), disposable);
        document.addDocumentListener(new CosyDocumentListener(editor), disposable);
        // 添加代码补全选择监听器
        editor.getSelectionModel().addSelectionListener(selectionListener, disposable);
        // 添加当前选中信息监听器
        editor.getSelectionModel().addSelectionListener(currentFileSelectionListener, disposable);
        // UI 设置变化时清除该编辑器的 inline edit
        ApplicationManager.getApplication()
                .getMessageBus()
                .connect(disposable)
                .subscribe(UISettingsListener.TOPIC,
                        (UISettingsListener) uiSettings -> CosyInlineEditManager.getInstance().disposeInlineEdits(editor, InlayDisposeEventEnum.CHANGE_ACTION, "UISetting"));
        // 为inline chat 添加选择监听器
        final InlineChatSelectionListener inlineChatSelectionListener = new InlineChatSelectionListener();
        // A fresh inline-chat listener is created for each editor and removed when that editor
        // closes.
        editor.getSelectionModel().addSelectionListener(inlineChatSelectionListener, disposable);
    }
}
