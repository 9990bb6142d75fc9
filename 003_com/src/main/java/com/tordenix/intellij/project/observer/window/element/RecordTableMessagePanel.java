/*
 * Lays out one row of an observer point's hit record: the hit time on the left and the point's own
 * message for the hit in the centre. Only for a SnapshotPoint does it add a button on the right
 * that opens the hit's snapshot in the view tool window.
 */
package com.tordenix.intellij.project.observer.window.element;

import com.aliyun.ide.web.contract.dto.BreakpointHitDTO;
import com.tordenix.intellij.project.observer.model.BaseObserverPoint;
import com.tordenix.intellij.project.observer.model.SnapshotPoint;
import com.tordenix.intellij.project.observer.window.ObserverWindowFactory;
import com.intellij.openapi.wm.ToolWindowManager;

import java.awt.BorderLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** One hit of an observer point: its time and message; a snapshot's hit opens its snapshot. */
public class RecordTableMessagePanel {
    private final JPanel panel = new JPanel(new BorderLayout(6, 0));

    public RecordTableMessagePanel(BaseObserverPoint observerPoint, BreakpointHitDTO hitDTO) {
        // Non-opaque, so the background of whatever holds the row shows through.
        panel.setOpaque(false);
        // A missing hit time becomes an empty label, so the message keeps its place in the centre.
        panel.add(new JLabel(hitDTO.getHitTime() == null ? "" : hitDTO.getHitTime()), BorderLayout.WEST);
        panel.add(new JLabel(observerPoint.getHitRecordMessage(hitDTO)), BorderLayout.CENTER);
        if (observerPoint instanceof SnapshotPoint) {
            JButton view = new JButton("查看快照");
            // The tool window is looked up each time the button is clicked, not when the row is
            // built.
            view.addActionListener(e -> ObserverWindowFactory.createAndFocusSnapshotContent(
                    ToolWindowManager.getInstance(observerPoint.getProject()).getToolWindow("Alibaba Cloud View"),
                    observerPoint.getProject(), observerPoint, hitDTO));
            panel.add(view, BorderLayout.EAST);
        }
    }

    public JComponent getComponent() {
        return panel;
    }
}
