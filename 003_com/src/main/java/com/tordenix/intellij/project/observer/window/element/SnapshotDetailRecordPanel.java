package com.tordenix.intellij.project.observer.window.element;

import com.tordenix.intellij.project.observer.model.BaseObserverPoint;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

/** The hits of a snapshot point; each row opens its snapshot (see RecordTableMessagePanel). */
public class SnapshotDetailRecordPanel extends ObserverPointDetailRecordPanel {
    public SnapshotDetailRecordPanel(Project project, BaseObserverPoint observerPoint, Editor editor) {
        super(project, observerPoint, editor);
    }
}
