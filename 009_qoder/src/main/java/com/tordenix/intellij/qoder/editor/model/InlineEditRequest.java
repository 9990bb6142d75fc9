/*
 * Holds the state of one inline edit request: its parameters, the target editor, the caret offset
 * captured at creation, a cancel flag, a cached request id, a concurrent action-result map and a
 * list of diff change models. The constructor binds a new InlineEditRender to the request. dispose
 * and cancel mark the request canceled and release that render. Request and session ids are read
 * from and written to the params object. equalsRequest matches requests by request id alone, while
 * Lombok @Data supplies the remaining accessors.
 */
package com.tordenix.intellij.qoder.editor.model;

import com.tordenix.intellij.qoder.core.lsp.model.params.InlineEditParams;
import com.tordenix.intellij.cosy.editor.render.InlineEditRender;
import com.tordenix.intellij.qoder.search.enums.InlineTriggerModeEnum;
import com.tordenix.intellij.qoder.ui.search.topic.InlineEditFocusedNotifier;
import com.tordenix.intellij.qoder.util.EditorUtil;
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

    private Editor editor;

    private int cursorOffset;

    /**
     * Set by dispose and cancel; once true, setRenderActive does nothing.
     */
    private boolean canceled = false;

    long triggerDelayTime;

    boolean isComment;

    InlineTriggerModeEnum triggerMode;

    /**
     * Stays null until setCacheRequestId receives a non-blank id; later calls overwrite it.
     */
    AtomicReference<String> cacheId = new AtomicReference<>();

    private Map<String, Object> actionResult;

    InlineEditRender render;

    List<DiffChangeModel> diffChangeModels;

    public InlineEditRequest(InlineEditParams params, Editor editor, int cursorOffset) {
        this.params = params;
        this.editor = editor;
        this.cursorOffset = cursorOffset;

        this.render = createRender();
        // A ConcurrentHashMap rejects null keys and values, so setActionResult(key, null) throws
        // NullPointerException.
        this.actionResult = new ConcurrentHashMap<>();
        this.diffChangeModels = new CopyOnWriteArrayList<>();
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
        // A blank or null id is ignored, so setCacheRequestId("  ") keeps whatever id was cached
        // before.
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
        this.canceled = true;
        Disposer.dispose(render);
        render.dispose();
    }

    public boolean cancel() {
        // Returns false only when the request is already canceled and its render shows nothing. An
        // already canceled request whose edit is still showing is disposed again, and the call
        // returns true.
        if (this.canceled && !render.hasShowingInlineEdit()) {
            return false;
        }
        this.canceled = true;
        // Disposer.dispose(this) runs dispose() above along with any children registered under
        // this request.
        Disposer.dispose(this);
        return true;
    }

    /**
     * 只释放渲染，不取消请求
     */
    public void onlyDisposeRender() {
        Disposer.dispose(render);
        render.dispose();
    }

    public void setRenderActive(boolean active) {
        if (canceled) {
            return;
        }
        // When the editor has no project, nothing is published.
        Project project = editor.getProject();
        if (project != null) {
            InlineEditFocusedNotifier inlineEditFocusedNotifier = project.getMessageBus().syncPublisher(InlineEditFocusedNotifier.INLINE_EDIT_FOCUSED_NOTIFIER);
            inlineEditFocusedNotifier.activateChange();
        }
    }

    /**
     * 按 requestId 比较两个请求是否相同
     */
    public boolean equalsRequest(@NotNull InlineEditRequest o) {
        // Returns false if either side has null params, even when both do.
        if (params == null || o.getParams() == null) {
            return false;
        }
        return params.getRequestId().equals(o.getParams().getRequestId());
    }

    public boolean isChangeActivated() {
        // Reads the live caret position rather than the cursorOffset field recorded at creation.
        // It then converts that position to a line and asks the render's diff model whether the
        // line is inside the change's original range.
        int cursorOffset = EditorUtil.getCaretOffset(editor);
        int cursorLine = editor.getDocument().getLineNumber(cursorOffset);
        return getRender().getDiffChangeModel().containsLineBeforeChange(editor.getDocument(), cursorLine);
    }

    public void setActionResult(String key, Object value) {
        this.actionResult.put(key, value);
    }

    public Object getActionResult(String key) {
        return this.actionResult.get(key);
    }

    /**
     * Returns this request so callers can use it as a Disposer parent.
     */
    public Disposable getDisposable() {
        return this;
    }

    public boolean hasShowingInlineEdit() {
        return render.hasShowingInlineEdit();
    }

}
