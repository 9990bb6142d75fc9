/*
 * Keeps each project's observer points together with the editor render elements that draw them,
 * and tells listeners when they change. The render map is the central registry: add, change and
 * remove update it, the id set and the point listeners together. An editor factory listener
 * re-renders points when an editor opens on their file and releases their UI when it closes. A
 * server listener, registered with the lifecycle manager for this project, matches incoming
 * breakpoint records and errors to points by breakpoint id. It updates those points, queues their
 * re-rendering on the UI thread, and then notifies the state-change listeners.
 */
package com.tordenix.intellij.project.observer.service;

import com.tordenix.intellij.project.observer.ObserverPointListener;
import com.tordenix.intellij.project.observer.ObserverPointStateChangedListener;
import com.tordenix.intellij.project.observer.ObserverServerListener;
import com.tordenix.intellij.project.observer.model.BaseObserverPoint;
import com.tordenix.intellij.project.observer.model.ObserverPointActionEnum;
import com.tordenix.intellij.project.observer.model.ObserverPointActionTypeEnum;
import com.tordenix.intellij.project.observer.model.RenderElement;
import com.tordenix.intellij.util.StringUtils;
import com.aliyun.ide.web.contract.dto.BreakpointDTO;
import com.aliyun.ide.web.contract.dto.StatusMessageDTO;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObserverPointManager {

    private Project project;
    /**
     * Each listener is called only while its isAvailable returns true.
     */
    private List<ObserverPointListener> observerPointListeners;
    private List<ObserverPointStateChangedListener> observerPointStateChangedListenerList;
    /**
     * A concurrent map, so editorCreated can put new values for existing keys while it iterates
     * the same entries without a ConcurrentModificationException.
     */
    private Map<BaseObserverPoint, RenderElement> observerRenderMap;
    /**
     * Ids are added only through addObserverPointToSet and dropped on remove or change. The set is
     * independent of the render map.
     */
    private Set<String> observerPointSets;
    /**
     * Created once and reused, so repeated startMonitorServerMessage calls hand over the same
     * instance.
     */
    private ObserverServerListener observerServerListener;

    public static ObserverPointManager getInstance(@NotNull Project project) {
        return project.getService(ObserverPointManager.class);
    }

    public ObserverPointManager(Project project) {
        this.project = project;
        observerPointListeners = new ArrayList<>();
        observerPointStateChangedListenerList = new ArrayList<>();
        observerRenderMap = new ConcurrentHashMap<>();
        observerPointSets = new HashSet<>();
        // Registered on the application-wide editor factory with a no-op parent disposable, so it
        // fires for every editor that opens or closes.
        EditorFactory.getInstance().addEditorFactoryListener(new EditorFactoryListener() {
            @Override
            public void editorCreated(@NotNull EditorFactoryEvent event) {
                // Only EditorEx editors that belong to a project and show a file backed by a
                // virtual file are handled. Every other editor is ignored.
                if (!EditorEx.class.isInstance(event.getEditor())) {
                    return;
                }
                EditorEx editorEx = (EditorEx) event.getEditor();
                if (editorEx.getProject() == null) {
                    return;
                }
                PsiFile psiFile = PsiDocumentManager.getInstance(editorEx.getProject()).getPsiFile(editorEx.getDocument());
                if (psiFile == null || psiFile.getVirtualFile() == null) {
                    return;
                }
                String filePath = psiFile.getVirtualFile().getPath();
                // Points are taken from the manager of the editor's own project. Each one on the
                // opened file gets a fresh render in this editor, which replaces its stored
                // element.
                for (Map.Entry<BaseObserverPoint, RenderElement> entry : ObserverPointManager.getInstance(event.getEditor().getProject()).getObserverRenderMap().entrySet()) {
                    if (entry.getKey().getFilePath().equals(filePath)) {
                        RenderElement renderElement = entry.getKey().renderUI(editorEx);
                        observerRenderMap.put(entry.getKey(), renderElement);
                    }
                }
            }

            @Override
            public void editorReleased(@NotNull EditorFactoryEvent event) {
                if (!EditorEx.class.isInstance(event.getEditor())) {
                    return;
                }
                EditorEx editorEx = (EditorEx) event.getEditor();
                if (editorEx.getProject() == null) {
                    return;
                }
                PsiFile psiFile = PsiDocumentManager.getInstance(editorEx.getProject()).getPsiFile(editorEx.getDocument());
                if (psiFile == null || psiFile.getVirtualFile() == null) {
                    return;
                }
                String filePath = psiFile.getVirtualFile().getPath();
                for (Map.Entry<BaseObserverPoint, RenderElement> entry : ObserverPointManager.getInstance(event.getEditor().getProject()).getObserverRenderMap().entrySet()) {
                    if (entry.getKey().getFilePath().equals(filePath)) {
                        // The entry stays in the map with its editor cleared. The point remains
                        // registered, and editorCreated can render it again when the file is
                        // reopened.
                        RenderElement renderElement = entry.getValue();
                        renderElement.dispose();
                        renderElement.setEditor(null);
                    }
                }
            }
        }, () -> {
        });
        // 初始化监听 server 返回的 message
        startMonitorServerMessage();
    }

    /**
     * Registering with the lifecycle manager is what lets server records and errors reach this
     * manager.
     */
    public void startMonitorServerMessage() {
        if (observerServerListener == null) {
            observerServerListener = new MyObserverServerListener();
        }
        ObserverLifecycleManager.getInstance().addObserverListener(project, observerServerListener);
    }

    /**
     * Without an editor, an empty RenderElement is stored as a placeholder. The point still
     * appears in getAllObserverPoint and is drawn once an editor opens on its file path.
     * initRecordPanel runs before the listeners hear of the point.
     */
    public <O extends BaseObserverPoint> void addObserverPoint(O e, @Nullable Editor renderUiEditor) {
        if (renderUiEditor != null) {
            RenderElement renderElement = e.renderUI(renderUiEditor);
            observerRenderMap.put(e, renderElement);
        } else {
            observerRenderMap.put(e, new RenderElement());
        }
        e.initRecordPanel();
        for (ObserverPointListener listener : observerPointListeners) {
            if (listener.isAvailable()) {
                listener.pointAdded(e);
            }
        }
    }

    /**
     * Steps run in this order: clear stats, remove and dispose the render element and its
     * highlighter, drop the id, and notify listeners. The point itself is disposed last, so
     * listeners still receive it before disposal.
     */
    public <O extends BaseObserverPoint> void removeObserverPoint(O e) {
        e.removeStat();
        RenderElement renderElement = observerRenderMap.remove(e);
        if (renderElement != null) {
            renderElement.dispose();
            // getRangeHighlighter 不为空，才需要调用 dispose
            if (renderElement.getRangeHighlighter() != null) {
                renderElement.getRangeHighlighter().dispose();
            }
        }
        if (StringUtils.isNotBlank(e.getObserverPointId())) {
            observerPointSets.remove(e.getObserverPointId());
        }
        for (ObserverPointListener listener : observerPointListeners) {
            if (listener.isAvailable()) {
                listener.pointRemoved(e);
            }
        }
        e.dispose();
    }

    public <O extends BaseObserverPoint> void changeObserverPoint(O beforeChangeObserverPoint, O afterChangeObserverPoint) {

        // The new render reuses the old element's inlay editor. When there is no inlay, renderUI
        // is given null. The new point's id is not added to the id set here.
        RenderElement beforeRenderElement = observerRenderMap.remove(beforeChangeObserverPoint);
        Editor editor = null;
        if (beforeRenderElement.getInlay() != null) {
            editor = beforeRenderElement.getInlay().getEditor();
            beforeRenderElement.dispose();
        }
        observerRenderMap.put(afterChangeObserverPoint, afterChangeObserverPoint.renderUI(editor));

        if (StringUtils.isNotBlank(beforeChangeObserverPoint.getObserverPointId())) {
            observerPointSets.remove(beforeChangeObserverPoint.getObserverPointId());
        }
        afterChangeObserverPoint.initRecordPanel();
        for (ObserverPointListener listener : observerPointListeners) {
            if (listener.isAvailable()) {
                listener.pointChanged(beforeChangeObserverPoint, afterChangeObserverPoint);
            }
        }
    }


    /**
     * Ids are just strings. A duplicate add leaves the set unchanged.
     */
    public void addObserverPointToSet(String observerPointId) {
        observerPointSets.add(observerPointId);
    }

    public boolean containsObserverPoint(String observerPointId) {
        return observerPointSets.contains(observerPointId);
    }

    public void addObserverPointListener(ObserverPointListener listener) {
        observerPointListeners.add(listener);
    }

    public void removeObserverPointListener(ObserverPointListener listener) {
        observerPointListeners.remove(listener);
    }

    public void addObserverPointStateChangedListener(ObserverPointStateChangedListener observerPointStateChangedListener) {
        this.observerPointStateChangedListenerList.add(observerPointStateChangedListener);
    }

    /**
     * Listeners run synchronously on the calling thread, in registration order.
     */
    public void fireObserverPointStateChanged() {
        for (ObserverPointStateChangedListener listener : observerPointStateChangedListenerList) {
            listener.onStateChanged();
        }
    }

    public Project getProject() {
        return project;
    }

    /**
     * Returns the map's live key view, not a copy. Later adds and removes show through it, and
     * removing from it removes the point's entry.
     */
    public Collection<BaseObserverPoint> getAllObserverPoint() {
        return this.observerRenderMap.keySet();
    }

    public Map<BaseObserverPoint, RenderElement> getObserverRenderMap() {
        return observerRenderMap;
    }

    public boolean exists(ObserverPointActionEnum actionEnum, ObserverPointActionTypeEnum actionTypeEnum, int line,
                          String filePath) {

        Optional<BaseObserverPoint> point = observerRenderMap.keySet().stream().filter(m -> {
            boolean filter = m.getProperties().getAction().equals(actionEnum.name()) && m.getInitLine() == line && m.getFilePath().equals(filePath);
            if (actionTypeEnum != null) {
                filter = filter && actionTypeEnum.name().equals(m.getProperties().getActionType());
            }
            return filter;
        }).findAny();

        return point.isPresent();
    }

    /**
     * A linear scan of all points. Points whose path differs, including a null path, are skipped.
     */
    public List<RenderElement> getRenderElementInFilePath(@NotNull String filePath) {
        List<RenderElement> renderElementList = new ArrayList<>();

        for (Map.Entry<BaseObserverPoint, RenderElement> entry : observerRenderMap.entrySet()) {
            BaseObserverPoint baseObserverPoint = entry.getKey();
            RenderElement renderElement = entry.getValue();
            if (filePath.equals(baseObserverPoint.getFilePath())) {
                renderElementList.add(renderElement);
            }
        }

        return renderElementList;
    }

    /**
     * An inner class, so it reads and updates the enclosing manager's render map directly.
     */
    private class MyObserverServerListener implements ObserverServerListener {
        @Override
        public void onServerRecordsReceived(List<BreakpointDTO> breakpoints) {
            // Each incoming breakpoint is matched to points by breakpoint DTO id. Points without a
            // DTO are skipped, and breakpoints with no match are ignored.
            for (BreakpointDTO breakpointDTO : breakpoints) {
                List<BaseObserverPoint> baseObserverPointList = new ArrayList<>();
                List<RenderElement> renderElementList = new ArrayList<>();
                for (Map.Entry<BaseObserverPoint, RenderElement> entry : observerRenderMap.entrySet()) {
                    if (Objects.nonNull(entry.getKey()) && Objects.nonNull(entry.getKey().getBreakpointDTO()) && breakpointDTO.getId().equals(entry.getKey().getBreakpointDTO().getId())) {
                        baseObserverPointList.add(entry.getKey());
                        renderElementList.add(entry.getValue());
                    }
                }
                if (baseObserverPointList.isEmpty() || renderElementList.isEmpty()) {
                    continue;
                }

                // 暂时不考虑一对多的关系
                BaseObserverPoint baseObserverPoint = baseObserverPointList.get(0);
                RenderElement renderElement = renderElementList.get(0);

                // The server's DTO replaces the stored one, and the point is flagged as having a
                // new record before it is re-rendered.
                baseObserverPoint.setBreakpointDTO(breakpointDTO);
                baseObserverPoint.setHasNewRecord(true);

                // 刷新 ui
                if (renderElement.getEditor() != null) {
                    // UI work is deferred to the UI thread. An element attached to an editor is
                    // disposed and rendered again. A detached element is put back unchanged,
                    // because there is no editor to draw it in.
                    ApplicationManager.getApplication().invokeLater(() -> {
                        renderElement.dispose();
                        observerRenderMap.put(baseObserverPoint, baseObserverPoint.renderUI(renderElement.getEditor()));
                    });
                } else {
                    ApplicationManager.getApplication().invokeLater(() -> observerRenderMap.put(baseObserverPoint, renderElement));
                }
            }

            // Fired once per batch, after the loop. It runs on the calling thread and can run
            // before the queued UI refreshes.
            fireObserverPointStateChanged();
        }

        @Override
        public void onBreakpointSetError(List<BreakpointDTO> breakpoints) {
            for (BreakpointDTO breakpointDTO : breakpoints) {
                List<BaseObserverPoint> baseObserverPointList = new ArrayList<>();
                List<RenderElement> renderElementList = new ArrayList<>();
                for (Map.Entry<BaseObserverPoint, RenderElement> entry : observerRenderMap.entrySet()) {
                    // Only points with no error message yet are updated, so a point keeps its
                    // first error. Every matching point gets the message and the new DTO during
                    // the scan, but only the first one is re-rendered.
                    if (Objects.nonNull(entry.getKey()) && Objects.nonNull(entry.getKey().getBreakpointDTO())
                            && breakpointDTO.getId().equals(entry.getKey().getBreakpointDTO().getId())
                            && StringUtils.isEmpty(entry.getKey().getErrorMessage())) {
                        entry.getKey().setErrorMessage(getSetBreakpointErrorMessage(breakpointDTO.getStatus()));
                        entry.getKey().setBreakpointDTO(breakpointDTO);
                        baseObserverPointList.add(entry.getKey());
                        renderElementList.add(entry.getValue());
                    }
                }
                if (baseObserverPointList.isEmpty() || renderElementList.isEmpty()) {
                    continue;
                }

                // 目前一个breakpoint对应一个baseObserverPoint
                BaseObserverPoint baseObserverPoint = baseObserverPointList.get(0);
                RenderElement renderElement = renderElementList.get(0);

                // 刷新 ui
                if (renderElement.getEditor() != null) {
                    ApplicationManager.getApplication().invokeLater(() -> {
                        renderElement.dispose();
                        observerRenderMap.put(baseObserverPoint, baseObserverPoint.renderUI(renderElement.getEditor()));
                    });
                } else {
                    ApplicationManager.getApplication().invokeLater(() -> observerRenderMap.put(baseObserverPoint, renderElement));
                }
            }

            fireObserverPointStateChanged();
        }

        private String getSetBreakpointErrorMessage(StatusMessageDTO statusMessageDTO) {
            String message = "";
            if (StringUtils.isNotBlank(statusMessageDTO.getRefersTo())) {
                message = statusMessageDTO.getRefersTo();
            }
            String detail = "";

            if (StringUtils.isNotBlank(statusMessageDTO.getDescription().getFormat())) {
                detail = statusMessageDTO.getDescription().getFormat();
            }
            // format 替换
            if (statusMessageDTO.getDescription().getParameters() != null) {
                for (int i = 0; i < statusMessageDTO.getDescription().getParameters().size(); i++) {
                    detail = detail.replace("$" + i, statusMessageDTO.getDescription().getParameters().get(i));
                }
            }

            return message + ":" + detail;
        }
    }

}
