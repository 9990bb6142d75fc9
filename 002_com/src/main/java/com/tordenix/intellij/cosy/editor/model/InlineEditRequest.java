/*
 * Holds the state of one inline-edit suggestion in an editor: request parameters, caret offset,
 * trigger and timing data, a cache id, a thread-safe map of action results and a list of diff
 * changes. Both constructors create a render bound to this request and fill the same collections.
 * A request built from prediction parameters also derives request parameters, so id lookups work
 * either way. The dispose method marks the request canceled and tears down the render, and cancel
 * goes through the platform Disposer so that dispose runs. After cancellation, setRenderActive
 * publishes nothing.
 */
package com.tordenix.intellij.cosy.editor.model;

import com.tordenix.intellij.cosy.core.lsp.model.params.CompletionEditPredictParams;
import com.tordenix.intellij.cosy.core.lsp.model.params.InlineEditParams;
import com.tordenix.intellij.cosy.editor.render.InlineEditRender;
import com.tordenix.intellij.cosy.search.enums.InlineTriggerModeEnum;
import com.tordenix.intellij.cosy.ui.search.topic.InlineEditFocusedNotifier;
import com.tordenix.intellij.cosy.util.EditorUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

@Data
public class InlineEditRequest implements Disposable {
    private InlineEditParams params;
    private CompletionEditPredictParams predictParams;
    private Editor editor;
    private int cursorOffset;
    private boolean canceled = false;
    long triggerDelayTime;
    boolean isComment;
    InlineTriggerModeEnum triggerMode;
    /**
     * Starts empty (null) and afterwards holds the most recent non-blank cache id passed to
     * setCacheRequestId.
     */
    AtomicReference<String> cacheId = new AtomicReference<>();
    private Map<String, Object> actionResult;
    InlineEditRender render;
    List<DiffChangeModel> diffChangeModels;
    long triggerTime;

    public InlineEditRequest(InlineEditParams params, Editor editor, int cursorOffset) {
        this.params = params;
        this.editor = editor;
        this.cursorOffset = cursorOffset;
        this.render = createRender();
        this.actionResult = new ConcurrentHashMap<>();
        this.diffChangeModels = new CopyOnWriteArrayList<>();
    }

    public InlineEditRequest(CompletionEditPredictParams predictParams, Editor editor, int cursorOffset) {
        this.predictParams = predictParams;
        this.editor = editor;
        this.cursorOffset = cursorOffset;
        this.render = createRender();
        this.actionResult = new ConcurrentHashMap<>();
        this.diffChangeModels = new CopyOnWriteArrayList<>();

        // Prediction-based requests get a fresh params object carrying only the session and
        // request ids, so getRequestId, getSessionId and equalsRequest behave as for the other
        // constructor.
        this.params = new InlineEditParams();
        this.params.setSessionId(predictParams.getSessionId());
        this.params.setRequestId(predictParams.getRequestId());
    }

    public InlineEditRender createRender() {
        return new InlineEditRender(this);
    }

    public String getRequestId() {
        return params.getRequestId();
    }

    public String getSessionId() {
        return params.getSessionId();
    }

    public void setSessionId(String sessionId) {
        params.setSessionId(sessionId);
    }


    public void setCacheRequestId(String cacheRequestId) {
        // Blank input is ignored, so an earlier id survives; setCacheRequestId("  ") leaves
        // getCacheRequestId unchanged.
        if (StringUtils.isBlank(cacheRequestId)) {
            return;
        }
        cacheId.getAndSet(cacheRequestId);
    }

    public String getCacheRequestId() {
        return cacheId.get();
    }

    @Override
    public void dispose() {
        // Marking canceled first means any later setRenderActive call returns without publishing.
        this.canceled = true;
        Disposer.dispose(this.render);
        this.render.dispose();
    }

    public boolean cancel() {
        // Returns false only when the request is already canceled and nothing is showing. A
        // canceled request whose inline edit is still visible is disposed again to clear it, and
        // true is returned.
        if (canceled && !this.render.hasShowingInlineEdit()) {
            return false;
        }
        this.canceled = true;
        Disposer.dispose(this);
        return true;
    }

    /**
     * Tears down the render but leaves canceled false, so setRenderActive still publishes
     * afterwards.
     */
    public void onlyDisposeRender() {
        Disposer.dispose(this.render);
        this.render.dispose();
    }

    /**
     * 通过消息总线通知 diffChange 已激活（请求已取消时不通知）
     *
     * @param isActive 是否激活（当前未使用）
     */
    public void setRenderActive(boolean isActive) {
        if (this.canceled) {
            return;
        }

        Project project = editor.getProject();
        // An editor with no project publishes nothing.
        if (project != null) {
            InlineEditFocusedNotifier publisher = project.getMessageBus()
                    .syncPublisher(InlineEditFocusedNotifier.INLINE_EDIT_FOCUSED_NOTIFIER);
            publisher.activateChange();
        }
    }

    /**
     * 判断是否是同一个请求
     */
    public boolean equalsRequest(@NotNull InlineEditRequest o) {
        // Missing params on either side count as different. Otherwise only request ids are
        // compared, so two distinct objects with the same request id are the same request.
        if (this.params == null || o.getParams() == null) {
            return false;
        }
        return this.params.getRequestId().equals(o.getParams().getRequestId());
    }

    public boolean isChangeActivated() {
        // Converts the caret offset to a line number and asks the render's diff model, via
        // containsLineBeforeChange, whether that line is covered.
        int cursorOffset = EditorUtil.getCaretOffset(editor);
        int cursorLine = editor.getDocument().getLineNumber(cursorOffset);

        return this.getRender().getDiffChangeModel().containsLineBeforeChange(editor.getDocument(), cursorLine);
    }

    public void setActionResult(String key, Object actionResultObject) {
        // The backing map is a ConcurrentHashMap, so a null key or value throws
        // NullPointerException.
        this.actionResult.put(key, actionResultObject);
    }

    public Object getActionResult(String key) {
        return this.actionResult.get(key);
    }

    /**
     * Returns this request, so disposables registered under it share its lifetime.
     */
    public Disposable getDisposable() {
        return this;
    }

    public boolean hasShowingInlineEdit() {
        return this.render.hasShowingInlineEdit();
    }

}
