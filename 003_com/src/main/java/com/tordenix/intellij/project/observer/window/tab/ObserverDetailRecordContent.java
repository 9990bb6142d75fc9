/*
 * Puts all hits of one observer point into a scrolling HitRecordTable. The hits are read once,
 * when the tab is built; later hits appear only in a newly built content.
 */
package com.tordenix.intellij.project.observer.window.tab;

import com.tordenix.intellij.project.observer.model.BaseObserverPoint;
import com.tordenix.intellij.project.observer.window.element.HitRecordTable;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Every hit recorded for an observer point, in a tab of the view window. */
public class ObserverDetailRecordContent {
    private final JPanel panel = new JPanel(new BorderLayout());

    public ObserverDetailRecordContent(Project project, BaseObserverPoint observerPoint) {
        HitRecordTable table = new HitRecordTable(project, observerPoint);
        // A point with no breakpoint DTO gets an empty table rather than an error.
        if (observerPoint.getBreakpointDTO() != null) {
            table.reloadData(observerPoint.getBreakpointDTO().getHits());
        }
        panel.add(new JScrollPane(table.getTable()), BorderLayout.CENTER);
    }

    public JComponent getComponent() {
        return panel;
    }
}
