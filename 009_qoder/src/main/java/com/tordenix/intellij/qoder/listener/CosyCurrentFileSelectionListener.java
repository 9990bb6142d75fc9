/*
 * Debounces editor selection changes and reports the outcome on the project message bus. Each
 * event cancels any pending request and schedules a new one 300 ms later on the Swing thread,
 * which then queues processSelection through invokeLater, so only the last event of a burst is
 * handled. processSelection runs inside a read action and publishes one of three things: the
 * selected-code topic with file info, the active-file topic with file info, or the active-file
 * topic with null for files outside the project. CosyEditorListener registers one instance on
 * every editor it wires, so the single alarm is shared and a selection in one editor cancels a
 * pending one from another.
 */
package com.tordenix.intellij.qoder.listener;

import com.tordenix.intellij.qoder.ui.search.model.ActiveFileInfo;
import com.tordenix.intellij.qoder.ui.search.topic.EditorActiveFileNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.EditorSelectedCodeNotifier;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.event.SelectionEvent;
import com.intellij.openapi.editor.event.SelectionListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Alarm;

import org.jetbrains.annotations.NotNull;

public class CosyCurrentFileSelectionListener implements SelectionListener, Disposable {
    /** 闹钟，用于延迟处理代码选择事件 */
    private final Alarm myAlarm = new Alarm(Alarm.ThreadToUse.SWING_THREAD);
    /** 延迟时间（毫秒） */
    private static final int DELAY = 300;
    // 标记为 true 的临时文件不参与选择引用
    public static Key<Boolean> KEY_TEMP_FILE_SHOULD_NOT_QUOTE = Key.create("KEY_TEMP_FILE_SHOULD_NOT_QUOTE");

    /**
     * 当选择事件发生变化时触发
     *
     * @param e 选择事件，包含编辑器和选择的文本范围
     */
    @Override
    public void selectionChanged(@NotNull SelectionEvent e) {

        // 取消所有之前的闹钟请求，确保只处理最新的选择事件
        myAlarm.cancelAllRequests();

        // 添加新的闹钟请求，在指定延迟后执行代码选择处理逻辑
        myAlarm.addRequest(() -> ApplicationManager.getApplication().invokeLater(() -> {
            // The captured event may be stale by the time this runs, and its editor may already be
            // disposed, which is why processSelection checks disposal first.
            processSelection(e);
        }), DELAY);
    }

    private void processSelection(@NotNull SelectionEvent e) {
        ApplicationManager.getApplication().runReadAction(() -> {
            // 获取编辑器对象，用于管理文档和光标状态
            final Editor editor = e.getEditor();

            // 获取当前编辑器关联的项目对象，如果获取失败则直接返回
            final Project project = editor.getProject();

            // Returning here publishes nothing, so subscribers keep whatever state they last
            // received.
            if (editor.isDisposed() || project == null) {
                return;
            }
            Document document = editor.getDocument();
            final VirtualFile file = FileDocumentManager.getInstance().getFile(document);
            // Only an explicit TRUE flag skips the file, and no notification is sent; an absent
            // flag or FALSE continues normally.
            if (null != file && null != file.getUserData(KEY_TEMP_FILE_SHOULD_NOT_QUOTE) && Boolean.TRUE.equals(
                    file.getUserData(KEY_TEMP_FILE_SHOULD_NOT_QUOTE))) {
                return;
            }
            // 获取编辑器的选择模型，用于处理文本选择区域
            final SelectionModel selectionModel = editor.getSelectionModel();
            final ActiveFileInfo fileInfo = ActiveFileInfo.getFromEditor(editor);

            // 如果不是有效的项目文件，则通知取消选中
            if (!FileUtil.isValidProjectFile(project,
                    FileDocumentManager.getInstance().getFile(editor.getDocument()))) {
                // Publishing null tells active-file subscribers that there is currently no usable
                // file.
                project.getMessageBus()
                        .syncPublisher(EditorActiveFileNotifier.EDITOR_ACTIVE_FILE_NOTIFICATION)
                        .notifyActiveFile(null);
                return;
            }

            // 如果没有选中任何文本
            if (!selectionModel.hasSelection()) {
                project.getMessageBus()
                        .syncPublisher(EditorActiveFileNotifier.EDITOR_ACTIVE_FILE_NOTIFICATION)
                        .notifyActiveFile(fileInfo);
                return;
            }

            // 如果选中的文本不为空，通知选中代码，否则通知当前文件
            if (selectionModel.getSelectedText() != null) {
                project.getMessageBus()
                        .syncPublisher(EditorSelectedCodeNotifier.EDITOR_SELECTED_CODE_NOTIFICATION)
                        .notifySelectedCode(fileInfo);
            } else {
                project.getMessageBus()
                        .syncPublisher(EditorActiveFileNotifier.EDITOR_ACTIVE_FILE_NOTIFICATION)
                        .notifyActiveFile(fileInfo);
            }
        });
    }

    /**
     * 释放资源，取消所有正在进行的代码选择处理请求
     */
    @Override
    public void dispose() {
        // 取消所有正在进行的代码选择处理请求
        myAlarm.cancelAllRequests();
        // Pending requests are cancelled before disposal so that no queued processSelection runs
        // after the listener is released.
        myAlarm.dispose();
    }
}
